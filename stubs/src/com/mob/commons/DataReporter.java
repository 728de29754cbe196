package com.mob.commons;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the SDK's report upload (a service that is not served): a plain reporter. Nothing is
 * sent anywhere; each report is logged and kept, in order, in {@link #sent}.
 */
public class DataReporter {

	/** A job that TaskScheduler.scheduleTask runs again and again; scheduled turns true on its first run. */
	public abstract static class Job implements Runnable {
		public boolean scheduled;
	}

	private static final DataReporter instance = new DataReporter();

	public final List<HashMap<String, Object>> sent = Collections.synchronizedList(new ArrayList<HashMap<String, Object>>());

	public static DataReporter getInstance() {
		return instance;
	}

	public void report(long time, HashMap<String, Object> data) {
		Log.i("DataReporter", time + " " + data);
		sent.add(data);
	}
}
