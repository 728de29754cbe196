package com.mob.commons;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the SDK's app monitor: counts the application's started activities and tells its
 * listeners when the app comes to the front (first started activity) or goes back (last one stopped).
 * Its decode returns what it is given: the hidden strings stay undecoded.
 */
public class AppMonitor implements Application.ActivityLifecycleCallbacks {

	private static final AppMonitor instance = new AppMonitor();

	private final List<AppStateListener> listeners = new CopyOnWriteArrayList<AppStateListener>();
	private Application app;
	private volatile int started;
	private boolean changed;
	private long changedAt;

	public static String decode(String s) {
		return s;
	}

	public static AppMonitor getInstance() {
		return instance;
	}

	/** Called by MobSDK.init: watches this application from now on. */
	public synchronized void watch(Context context) {
		if (context instanceof Application && context != app) {
			app = (Application) context;
			started = 0;
			changed = false;
			app.registerActivityLifecycleCallbacks(this);
		}
	}

	public void addListener(AppStateListener listener) {
		listeners.add(listener);
	}

	/** True while the app has a started activity. */
	public boolean isActive() {
		return started > 0;
	}

	@Override
	public void onActivityStarted(Activity activity) {
		if (started++ == 0) {
			stateChanged(true);
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		if (started > 0 && --started == 0) {
			stateChanged(false);
		}
	}

	private void stateChanged(boolean front) {
		long now = SystemClock.elapsedRealtime();
		boolean first = !changed;
		long diff = first ? 0 : now - changedAt;
		changed = true;
		changedAt = now;
		for (AppStateListener listener : listeners) {
			listener.onStateChanged(front, first, diff);
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

	@Override
	public void onActivityResumed(Activity activity) {}

	@Override
	public void onActivityPaused(Activity activity) {}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

	@Override
	public void onActivityDestroyed(Activity activity) {}
}
