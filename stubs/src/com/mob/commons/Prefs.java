package com.mob.commons;

import android.content.Context;
import android.content.SharedPreferences;

import com.mob.MobSDK;

/**
 * Stand-in for the SDK's preferences, kept in SharedPreferences. It also holds the collectors'
 * settings that the SDK would get from its server (BaseTask.getConfig reads them here).
 */
public class Prefs {

	public static final String LAST_STATS_TIME = "last_stats_time";

	private static final Prefs instance = new Prefs();

	public static Prefs getInstance() {
		return instance;
	}

	public long getLong(String key, long def) {
		return prefs().getLong(key, def);
	}

	public void putLong(String key, long value) {
		prefs().edit().putLong(key, value).apply();
	}

	private SharedPreferences prefs() {
		return MobSDK.getContext().getSharedPreferences("mob_prefs", Context.MODE_PRIVATE);
	}
}
