package com.mob.tools.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** Stand-in for the SDK's preference helper: serialized objects kept as Base64 in SharedPreferences. */
public class SharePrefrenceHelper {

	private final Context context;
	private SharedPreferences prefs;

	public SharePrefrenceHelper(Context context) {
		this.context = context;
	}

	public void open(String name) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public Object get(String key) throws Exception {
		String value = prefs.getString(key, null);
		if (value == null) {
			return null;
		}
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.NO_WRAP)));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	public void put(String key, Object value) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(value);
		out.close();
		prefs.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
	}

	public void remove(String key) {
		prefs.edit().remove(key).apply();
	}
}
