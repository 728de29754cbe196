package com.mob.commons;

import android.os.Build;

import com.mob.MobSDK;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/** Stand-in for the SDK's extra information, sent once: what Android tells about the device and the app. */
public class ExtraInfo {

	private static final ExtraInfo instance = new ExtraInfo();

	public final AtomicBoolean sent = new AtomicBoolean(false);

	public static ExtraInfo getInstance() {
		return instance;
	}

	public Map<String, Object> collect() {
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("model", Build.MODEL);
		info.put("sdk", Build.VERSION.SDK_INT);
		info.put("package", MobSDK.getContext().getPackageName());
		return info;
	}
}
