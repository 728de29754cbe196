package com.mob.commons.collect;

import com.mob.commons.DataReporter;
import com.mob.commons.Prefs;
import com.mob.tools.MobLog;

import java.util.HashMap;

/**
 * Stand-in for the SDK's collector base (MobSDK is not served). TaskScheduler hands each run to a
 * task through getTask and execute. A plain task collects, then schedules its next run after its
 * interval, and an interval of 0 stops it. Its settings are read from Prefs, and its reports go to
 * DataReporter.
 */
public abstract class BaseTask {

	private static final HashMap<Class<?>, BaseTask> kept = new HashMap<Class<?>, BaseTask>();

	private final String configKey;
	private final long defaultInterval;

	/** The run's code: -1 for a run that carries data in arguments, any other value for a start. */
	public int code;
	public Object arguments;

	/**
	 * @param name            the task's short name (not used here)
	 * @param taskId          the task's id (not used here)
	 * @param configKey       the setting that holds its interval in seconds, or null for the default
	 * @param defaultInterval the interval in seconds when the setting is absent
	 */
	protected BaseTask(String name, long taskId, String configKey, long defaultInterval) {
		this.configKey = configKey;
		this.defaultInterval = defaultInterval;
	}

	/** The instance for a run: the kept one (see initTask), else a new one. */
	public static BaseTask getTask(Class<? extends BaseTask> clazz) {
		synchronized (kept) {
			if (kept.containsKey(clazz)) {
				return kept.get(clazz);
			}
		}
		try {
			return clazz.newInstance();
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
			return null;
		}
	}

	/** Keeps this instance for all later runs of its class. */
	protected void initTask() {
		synchronized (kept) {
			kept.put(getClass(), this);
		}
	}

	/** The SDK's run-mode flag: every task runs the same way here. */
	protected void setFlag(int flag) {}

	public void execute() {
		run();
	}

	protected void run() {
		collect();
		refreshSample();
	}

	protected void collect() {}

	protected void refreshSample() {
		scheduleNext(getIntervalSeconds());
	}

	protected void resetCache() {}

	protected void onStop() {
		resetCache();
	}

	/** A start finds the task stopped; a run that carries data (code -1) does not. */
	protected boolean isStopped() {
		return code != -1;
	}

	protected long getIntervalSeconds() {
		return configKey == null ? defaultInterval : getConfig(configKey, defaultInterval).longValue();
	}

	protected Long getConfig(String key, Long def) {
		return Prefs.getInstance().getLong(key, def);
	}

	/** Runs the task again after this many seconds, replacing a waiting run; 0 or less stops it. */
	protected void scheduleNext(long seconds) {
		if (seconds > 0) {
			TaskScheduler.getInstance().schedule(seconds, getClass(), new Object[] {code, arguments}, 1);
		} else {
			onStop();
		}
	}

	protected void report(String type, HashMap<String, Object> data) {
		HashMap<String, Object> report = new HashMap<String, Object>();
		report.put("type", type);
		report.put("data", data);
		DataReporter.getInstance().report(System.currentTimeMillis(), report);
	}
}
