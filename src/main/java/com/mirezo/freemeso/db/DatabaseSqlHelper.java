/*
 * Owns the single SQLite database shared by the model classes. getBasicDBSQLHelper first copies
 * the default database file into the app files folder if that copy does not exist yet, then lazily
 * builds one helper pointed at the copy if present, or at freemeso.db otherwise. On every call it
 * also runs the version-3 column migration. Each execSQL or query call locks the helper, opens the
 * database, re-runs createTable so that every table exists, and then runs the statement. The write
 * methods close the database when done, while the query methods return an open cursor that the
 * caller must close.
 */
package com.mirezo.freemeso.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import cn.forward.androids.utils.LogUtil;

import com.mirezo.freemeso.ApplicationEx;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.Locale;

public class DatabaseSqlHelper extends SQLiteOpenHelper {

    /**
     * Lazily created singleton; the same instance serves as the lock object in the models'
     * quearyBySQL blocks.
     */
    private static DatabaseSqlHelper mBasicDBSqlHelper;

    /**
     * Framework-driven onUpgrade receives 2 as newVersion, so the version-3 branch in onUpgrade
     * runs only through the explicit call in getBasicDBSQLHelper.
     */
    public static final int DB_VERSION = 2; //数据库版本号

    /**
     * Copies the file at getDatabasePath("freemeso") + ".db" to
     * <filesDir>/freemeso2.0/freemeso.db, at most once, and only while external storage reports
     * MEDIA_MOUNTED.
     */
    public static void copyDataBaseToSD() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return;
        }
        File dataSource = new File(ApplicationEx.instance.getApplicationContext().getDatabasePath("freemeso") + ".db");
        String path = ApplicationEx.instance.getFilesDir().getAbsolutePath()
                + "/freemeso2.0/freemeso.db";
        File dataTarget = new File(path);
        // Once the target exists, the copy is never refreshed, even if the source changes later.
        if (dataTarget.exists())
            return;
        if (!dataTarget.exists())
            dataTarget.getParentFile().mkdirs();
        FileChannel inChannel = null, outChannel = null;
        try {
            // The target file is created before the source is opened. If opening the source then
            // throws, the empty target file remains, and the existence check above skips every
            // later attempt.
            dataTarget.createNewFile();
            inChannel = new FileInputStream(dataSource).getChannel();
            outChannel = new FileOutputStream(dataTarget).getChannel();
            // A single transferTo call copies from offset 0 through the source's size as read at
            // this moment.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inChannel != null)
                    inChannel.close();
                if (outChannel != null)
                    outChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public DatabaseSqlHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public DatabaseSqlHelper(Context context, String name) {
        super(context, name, null, DB_VERSION);
    }

    /**
     * 工厂方法,创建数据库帮助对象
     */
    public static DatabaseSqlHelper getBasicDBSQLHelper() {
        // Runs on every call, not only the first, so the copy can appear after the helper already
        // exists; the helper keeps the path it was built with.
        copyDataBaseToSD();
        // The null check is not synchronized, so two threads calling it at the same time could
        // each build a helper.
        if (mBasicDBSqlHelper == null) {
            String path = ApplicationEx.instance.getFilesDir().getAbsolutePath()
                    + "/freemeso2.0/freemeso.db";
            File dataTarget = new File(path);
            // If the copy exists, its absolute path is passed as the database name; otherwise the
            // plain name "freemeso.db" is used.
            if (dataTarget.exists()) {
                mBasicDBSqlHelper = new DatabaseSqlHelper(ApplicationEx.instance.getApplicationContext(), dataTarget.getPath());
            } else {
                mBasicDBSqlHelper = new DatabaseSqlHelper(ApplicationEx.instance.getApplicationContext(), "freemeso.db");
            }
        }
        // Forces the version-3 migration on every call, whatever the stored version is. The null
        // database argument makes onUpgrade open the writable database itself.
        mBasicDBSqlHelper.onUpgrade(null, 1, 3);
        return mBasicDBSqlHelper;
    }


    /**
     * Each call reopens the database, makes sure all tables exist, runs one statement and closes
     * the database again. An SQL error propagates to the caller while the lock is released.
     */
    public void execSQL(String sql) {
        synchronized (this) {
            SQLiteDatabase database = getWritableDatabase();
            createTable(database);
            database.execSQL(sql);
            database.close();
        }

    }

    /**
     * Runs one statement with its values bound to the ? placeholders.
     */
    public void execSQL(String sql, Object[] args) {
        // Values in args are bound to the ? placeholders instead of being spliced into the text,
        // so no quote escaping is needed.
        synchronized (this) {
            SQLiteDatabase database = getWritableDatabase();
            createTable(database);
            database.execSQL(sql, args);
            database.close();
        }
    }

    /**
     * Runs the whole list in one transaction. The first failing statement skips
     * setTransactionSuccessful, so the batch rolls back, and the exception is only printed. The
     * batch is skipped if the database is read-only. An empty list commits an empty transaction.
     */
    public void execSQL(List<String> sqlList) {
        synchronized (this) {
            SQLiteDatabase database = getWritableDatabase();
            if (null != database && database.isOpen() && !database.isReadOnly()) {
                createTable(database);
                database.beginTransaction();
                try {
                    for (String sql : sqlList) {
                        database.execSQL(sql);
                    }
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The inTransaction check avoids calling endTransaction when beginTransaction
                    // never took effect.
                    if (database.inTransaction()) database.endTransaction();
                    database.close();
                }

            }

        }
    }

    /**
     * The returned cursor is open and the database is left open, because closing it here would
     * invalidate the cursor. The caller closes the cursor.
     */
    public Cursor query(String sql) {
        synchronized (this) {
            SQLiteDatabase database = getReadableDatabase();
            createTable(database);
            return database.rawQuery(sql, null);
        }
    }

    /**
     * A query with its values bound to the ? placeholders.
     */
    public Cursor query(String sql, String[] args) {
        // Same as query(String) with args bound to the ? placeholders; the caller still owns the
        // returned cursor.
        synchronized (this) {
            SQLiteDatabase database = getReadableDatabase();
            createTable(database);
            return database.rawQuery(sql, args);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Sets the locale on the database when it is first created, before any tables exist.
        sqLiteDatabase.setLocale(Locale.CHINA);
        sqLiteDatabase.getPath();
        createTable(sqLiteDatabase);
    }

    /**
     * Every statement uses IF NOT EXISTS, so running this before every statement is harmless once
     * the tables exist. Columns added here do not reach tables that already exist; those need an
     * ALTER in onUpgrade.
     */
    private void createTable(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS tab_plan" +
                "(id                   TEXT PRIMARY KEY," +
                "name                 TEXT," +
                "kmz_url              TEXT ," +
                "template_url         TEXT ," +
                "word_url             TEXT ," +
                "local_url             TEXT ," +
                "create_time               INTEGER ," +
                "status               INTEGER )");

        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS tab_trace" +
                "(id                   INTEGER PRIMARY KEY AUTOINCREMENT," +
                "lon                  number," +
                "lat                  number," +
                "alt                  number," +
                "time                 INTEGER," +
                "phase_id              TEXT," +
                "uid                  TEXT," +
                "project_id           TEXT," +
                "status               INTEGER)");

        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS tab_offline_map" +
                "(id  					TEXT PRIMARY KEY," +
                "status                 INTEGER," +
                "name            	    TEXT," +
                "bounds               TEXT )");
        //联系人表
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS tab_contacts " +
                "(id                   INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid  					TEXT ," +
                "contacts_phone_number    TEXT," +
                "contacts_name            TEXT)");

        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS tab_project_point_files " +
                "(id  					    TEXT PRIMARY KEY," +
                "pid  					TEXT," +
                "type                     INTEGER," +
                "path                     TEXT," +
                "status                   INTEGER," +
                "url                      TEXT," +
                "create_time              INTEGER," +
                "key                      TEXT," +
                "project_id                TEXT," +
                "angle                    INTEGER)");
        //项目与设计之间的表
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS tab_project_plan " +
                "(id                              INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "project_id  					    TEXT ," +
                "plan_id  					    TEXT)");


        //项目对应的表结构
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS tab_project " +
                "(id  					        TEXT PRIMARY KEY," +
                "name  					    TEXT," +
                "create_time  				INTEGER," +
                "end_time  					INTEGER," +
                "uid  					    TEXT," +
                "manager  					TEXT," +
                "status  					    INTEGER," +
                "line_width  					INTEGER," +
                "line_color  					TEXT," +
                "point_color  				TEXT," +
                "miles  					    FLOAT," +
                "time_length  				INTEGER," +
                "created  				    INTEGER," +
                "kmz_url  					TEXT," +
                "word_url  					TEXT," +
                "template_url  				TEXT)");
        //项目点对应的表信息
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS tab_project_point " +
                "(id  					        TEXT PRIMARY KEY," +
                "client_id  					        TEXT ," +
                "lon  					    FLOAT," +
                "is_obstructive  					    INTEGER," +
                "lat  				FLOAT," +
                "alt  					FLOAT," +
                "type  					    INTEGER," +
                "label  					TEXT," +
                "desc  					    TEXT," +
                "status  					INTEGER," +
                "not_arrived  					INTEGER," +
                "create_time  					INTEGER," +
                "project_id  					TEXT)");
        //项目路线对应的表
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS tab_road_line" +
                " (id  					        TEXT PRIMARY KEY," +
                "name  					    TEXT," +
                "pid  					    TEXT," +
                "type  				INTEGER," +
                "line_width  				INTEGER," +
                "line_color  				TEXT," +
                "start_lon  					FLOAT," +
                "start_lat  					FLOAT," +
                "end_lon  					FLOAT," +
                "end_lat  					FLOAT," +
                "start_time  					INTEGER," +
                "end_time  					INTEGER," +
                "road_length  					INTEGER," +
                "road_width  					INTEGER," +
                "desc  					    TEXT," +
                "status  					INTEGER)");
        //路线点的表信息
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS tab_route_point" +
                " (id  					        TEXT PRIMARY KEY," +
                "road_id  					TEXT ," +
                "is_obstructive  				INTEGER ," +
                "lon  					    FLOAT," +
                "lat  				FLOAT," +
                "alt  					FLOAT," +
                "type  					    INTEGER," +
                "label  					TEXT," +
                "desc  					    TEXT," +
                "status  					INTEGER," +
                "create_time  					INTEGER," +
                "project_id  					TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Only a target version of 3 does anything; any other pair of versions leaves the schema
        // as it is.
        if (newVersion == 3) {
            if (sqLiteDatabase == null) {
                sqLiteDatabase = getWritableDatabase();
            }
            createTable(sqLiteDatabase);
            // Each ALTER is guarded by a column check, because adding a column that already exists
            // raises an error. This lets the migration rerun on every helper fetch.
            if (!checkColumnExist1(sqLiteDatabase, "tab_project_point", "not_arrived")) {
                sqLiteDatabase.execSQL(" ALTER TABLE 'tab_project_point' ADD  'not_arrived' INTEGER");
            }   if (!checkColumnExist1(sqLiteDatabase, "tab_project_point", "client_id")) {
                sqLiteDatabase.execSQL(" ALTER TABLE 'tab_project_point' ADD  'client_id' TEXT");
            }   if (!checkColumnExist1(sqLiteDatabase, "tab_project_point", "is_obstructive")) {
                sqLiteDatabase.execSQL(" ALTER TABLE 'tab_project_point' ADD  'is_obstructive' INTEGER");
            }   if (!checkColumnExist1(sqLiteDatabase, "tab_trace", "phase_id")) {
                sqLiteDatabase.execSQL(" ALTER TABLE 'tab_trace' ADD  'phase_id' TEXT");
            }


        }
    }

    /**
     * 检查列是否存在方法1
     *
     * @param db         数据库（可读）
     * @param tableName  表名
     * @param columnName 列名
     * @return 是否存在列
     */
    private static boolean checkColumnExist1(SQLiteDatabase db, String tableName, String columnName) {
        // Reads the column list from a zero-row SELECT. If the table is missing, the query throws,
        // the error is logged, and the result stays false.
        boolean result = false;
        Cursor cursor = null;
        try {
            //不取数据，只读取列信息
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            result = null != cursor && cursor.getColumnIndex(columnName) != -1;
        } catch (Exception e) {
            LogUtil.d("checkColumnExists1..." + e.getMessage());
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 检查列是否存在方法2
     *
     * @param db         数据库(可读)
     * @param tableName  表名
     * @param columnName 列名
     * @return 是否存在列
     */
    private static boolean checkColumnExists2(SQLiteDatabase db, String tableName, String columnName) {
        // Instead of reading columns, this matches the name as a substring of the table's stored
        // CREATE statement, so "id" would match a table that only has client_id.
        boolean result = false;
        Cursor cursor = null;
        try {
            // The % wildcards on both sides allow the name to appear anywhere in the CREATE text.
            cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?", new String[]{tableName, "%" + columnName + "%"});
            result = null != cursor && cursor.moveToFirst();
        } catch (Exception e) {
            LogUtil.d("checkColumnExists2..." + e.getMessage());
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }
}
