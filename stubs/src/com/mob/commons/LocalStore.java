package com.mob.commons;

import android.content.Context;
import android.content.SharedPreferences;

import com.mob.MobSDK;

/** Stand-in for the SDK's local key-value store, kept in SharedPreferences. */
public class LocalStore {

	public static final String KEY_DEVICE_MD5 = "device_md5";

	private static final LocalStore instance = new LocalStore();

	public static LocalStore getInstance() {
		return instance;
	}

	public String get(String key, String def) {
		return store().getString(key, def);
	}

	public void put(String key, String value) {
		store().edit().putString(key, value).apply();
	}

	private SharedPreferences store() {
		return MobSDK.getContext().getSharedPreferences("mob_local", Context.MODE_PRIVATE);
	}
}
