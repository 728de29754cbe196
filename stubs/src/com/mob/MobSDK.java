package com.mob;

import android.content.Context;

import com.mob.commons.AppMonitor;

/**
 * Stand-in for MobSDK's entry point (the SDK is not served): holds the application context that the
 * com.mob collectors read, and has AppMonitor watch that application. It starts no collector;
 * StartExample shows that start.
 */
public class MobSDK {

	private static volatile Context context;

	public static void init(Context c) {
		context = c.getApplicationContext();
		AppMonitor.getInstance().watch(context);
	}

	public static Context getContext() {
		return context;
	}
}
