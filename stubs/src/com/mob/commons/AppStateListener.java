package com.mob.commons;

/** Stand-in for the SDK's app-state listener, told by AppMonitor when the app comes to the front or goes back. */
public interface AppStateListener {

	/**
	 * @param lock  true when the app came to the front, false when it went to the back
	 * @param first true for the first change since AppMonitor started watching
	 * @param diff  milliseconds spent in the state that just ended (0 for the first change)
	 */
	void onStateChanged(boolean lock, boolean first, long diff);
}
