package com.mob.tools;

import android.os.Handler;
import android.os.HandlerThread;

/** Stand-in for the SDK's handler thread: starts a HandlerThread and returns a Handler on its looper. */
public class MobHandlerThread {

	public static Handler newHandler(String name, Handler.Callback callback) {
		HandlerThread thread = new HandlerThread(name == null ? "MobHandlerThread" : name);
		thread.start();
		return new Handler(thread.getLooper(), callback);
	}
}
