/*
 * The shared helper is obtained once, when the class loads; subclasses lock on it while they read.
 */
package com.mirezo.freemeso.db;

import java.io.Serializable;

/**
 * Parent of the table models: they share one database helper. Models travel in intents, so they
 * are Serializable.
 */
public class BaseModel implements Serializable {

    protected static DatabaseSqlHelper basicSqliteHelper = DatabaseSqlHelper.getBasicDBSQLHelper();
}
