/*
 * Reads and writes one boolean in a named private SharedPreferences file, returning def when the
 * key is absent.
 */
package com.mirezo.freemeso.util;

import android.content.Context;

public class SharedPreferencesUtil {

    public static boolean getBool(Context context, String prefsName, String key, boolean def) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(key, def);
    }

    public static void putBool(Context context, String prefsName, String key, boolean value) {
        // apply saves in the background, so this call returns before the disk write finishes.
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
