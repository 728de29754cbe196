/*
 * Wraps one private SharedPreferences file for typed reads and writes. Every call fetches the file
 * from the application, and the singleton holds no state of its own. The current project id is
 * kept under a fixed key.
 */
package com.mirezo.freemeso.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mirezo.freemeso.ApplicationEx;

/**
 * The app's key-value settings (session, language, colours, current project), in one
 * SharedPreferences file.
 */
public class SPLightweightDBUtil {

    private static final String NAME = "freemeso";
    private static final String KEY_CURRENT_PROJECT_ID = "current_project_id";
    private static SPLightweightDBUtil instance;

    public static synchronized SPLightweightDBUtil getInstance() {
        if (instance == null) {
            instance = new SPLightweightDBUtil();
        }
        return instance;
    }

    /**
     * Android caches SharedPreferences by name, so fetching it on each call reuses the same
     * object.
     */
    private SharedPreferences sp() {
        return ApplicationEx.instance.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public String getStringData(String key, String def) {
        return sp().getString(key, def);
    }

    /**
     * A null value removes the key.
     */
    public void saveStringData(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // this call sees the new value.
        sp().edit().putString(key, value).apply();
    }

    public int getIntData(String key, int def) {
        return sp().getInt(key, def);
    }

    public void saveIntData(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public void remove(String key) {
        sp().edit().remove(key).apply();
    }

    public String getCurrentProjectId() {
        // Returns an empty string when no project has been saved.
        return getStringData(KEY_CURRENT_PROJECT_ID, "");
    }

    public void saveCurrentProjectId(String projectId) {
        saveStringData(KEY_CURRENT_PROJECT_ID, projectId);
    }
}
