package com.mob;

import android.content.Context;

import com.mob.commons.DataReporter;
import com.mob.commons.collect.BaseTask;
import com.mob.commons.collect.DeviceInfoTask;
import com.mob.commons.collect.DeviceStatsReporter;
import com.mob.commons.collect.PageViewTask;
import com.mob.commons.collect.ScreenBatteryReporter;
import com.mob.commons.collect.SessionTimeTask;
import com.mob.commons.collect.TaskScheduler;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Example of the start that MobSDK (not served) would do, and no more: it schedules each collector
 * through TaskScheduler, then shows what each one handed to the reporter (DataReporter). Run under
 * Robolectric by StartExampleTest (see README).
 */
public class StartExample {

	@SuppressWarnings("unchecked")
	public static final Class<? extends BaseTask>[] TASKS = new Class[] {DeviceInfoTask.class, DeviceStatsReporter.class,
			ScreenBatteryReporter.class, PageViewTask.class, SessionTimeTask.class};

	/** Schedules each collector's start (code 0, no arguments), unless one already waits. */
	public static void start(Context context) throws InterruptedException {
		MobSDK.init(context);
		for (Class<? extends BaseTask> task : TASKS) {
			TaskScheduler.getInstance().schedule(0, task, new Object[] {0, null}, 2);
		}
		settle();
	}

	/** Prints each report handed to the reporter so far, once the scheduler has run what waits now. */
	public static void show(PrintStream out) throws InterruptedException {
		settle();
		synchronized (DataReporter.getInstance().sent) {
			for (HashMap<String, Object> report : DataReporter.getInstance().sent) {
				out.println(report);
			}
		}
	}

	/** Waits until the scheduler's thread has handled every message queued before this one. */
	private static void settle() throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		TaskScheduler.getInstance().postImmediate(0, new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		done.await(30, TimeUnit.SECONDS);
	}
}
