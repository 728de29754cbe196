package com.mob.tools.utils;

import android.content.Context;

import com.mob.commons.IoUtils;
import com.mob.tools.MobLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** Stand-in for the SDK's resource helper: casts, and serialized objects in the app's cache folder. */
public class ResHelper {

	@SuppressWarnings("unchecked")
	public static <T> T forceCast(Object value) {
		return (T) value;
	}

	/** The value as T, or def when it is null. */
	@SuppressWarnings("unchecked")
	public static <T> T forceCast(Object value, T def) {
		return value == null ? def : (T) value;
	}

	public static File getDataCacheFile(Context context, String name, boolean createFolder) {
		File folder = context.getCacheDir();
		if (createFolder) {
			folder.mkdirs();
		}
		return new File(folder, name);
	}

	public static boolean saveObjectToFile(String path, Object value) {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(path));
			out.writeObject(value);
			return true;
		} catch (Throwable t) {
			MobLog.getInstance().d(t);
			return false;
		} finally {
			IoUtils.closeQuietly(out);
		}
	}

	public static Object readObjectFromFile(String path) {
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(path));
			return in.readObject();
		} catch (Throwable t) {
			MobLog.getInstance().d(t);
			return null;
		} finally {
			IoUtils.closeQuietly(in);
		}
	}
}
