/*
 * Starts each collector task through TaskScheduler with zero delay, runs the scheduler's looper
 * until idle, then inspects the reports that reached DataReporter. setUp initialises the SDK and
 * clears the shared sent list, so counts start at zero in every test. Activity collectors are
 * driven by real Robolectric activity transitions. Values kept in Prefs decide whether a collector
 * reports again, so tests change them to move a collector past its interval.
 */
package com.mob.commons.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.mob.MobSDK;
import com.mob.commons.CacheNames;
import com.mob.commons.DataReporter;
import com.mob.commons.ExtraInfo;
import com.mob.commons.Prefs;
import com.mob.tools.utils.ResHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Each collector's collect-and-report path, run through TaskScheduler as the SDK would. */
@RunWith(RobolectricTestRunner.class)
public class CollectTasksTest {

	@Before
	public void setUp() {
		MobSDK.init(RuntimeEnvironment.getApplication());
		DataReporter.getInstance().sent.clear();
	}

	private void idle() {
		// Tasks run on the scheduler's own looper, not the main one, so that looper is idled to
		// run everything due.
		shadowOf(TaskScheduler.getInstance().getLooper()).idle();
	}

	private void start(Class<? extends BaseTask> task) {
		// {0, null} are the ordinary start arguments, with no delay and the last argument 0.
		TaskScheduler.getInstance().schedule(0, task, new Object[] {0, null}, 0);
		idle();
	}

	/** The reports of this type (BaseTask wraps type and data; PageViewTask puts its type among its data). */
	private List<Map<String, Object>> reports(String type) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		// Iterates a copy of the list; containsValue matches the type among a report's top-level
		// values.
		for (HashMap<String, Object> report : new ArrayList<HashMap<String, Object>>(DataReporter.getInstance().sent)) {
			if (report.containsValue(type)) {
				found.add(report);
			}
		}
		return found;
	}

	@Test
	public void deviceInfoReportsOnlyWhenTheChecksChange() {
		start(DeviceInfoTask.class);
		List<Map<String, Object>> sent = reports("SIMUMT");
		assertEquals(1, sent.size());
		// The report's data map holds the device check results under this key.
		assertTrue(((Map<?, ?>) sent.get(0).get("data")).containsKey("ckiemt"));
		start(DeviceInfoTask.class);
		// A second run with unchanged checks sends nothing new.
		assertEquals(1, reports("SIMUMT").size());
	}

	@Test
	public void deviceStatsReportsOncePerInterval() {
		start(DeviceStatsReporter.class);
		assertEquals(1, reports("DEXTVARMT").size());
		start(DeviceStatsReporter.class);
		assertEquals(1, reports("DEXTVARMT").size());
		// Backdating the last report by two hours (7,200,000 ms) puts the collector past its
		// interval, so the third run reports again.
		Prefs.getInstance().putLong(Prefs.LAST_STATS_TIME, System.currentTimeMillis() - 2 * 3600 * 1000L);
		start(DeviceStatsReporter.class);
		assertEquals(2, reports("DEXTVARMT").size());
	}

	@Test
	public void screenBatterySamplesOnlyWithAnInterval() {
		File cache = ResHelper.getDataCacheFile(RuntimeEnvironment.getApplication(), CacheNames.SCREEN_BATTERY, true);
		start(ScreenBatteryReporter.class);
		// With no interval stored, nothing is sampled and nothing is scheduled, so the next task
		// time stays zero.
		assertFalse(cache.exists());
		assertEquals(Duration.ZERO, shadowOf(TaskScheduler.getInstance().getLooper()).getNextScheduledTaskTime());

		// its interval setting, under the key as the decoder stand-in hands it on
		Prefs.getInstance().putLong("0051edXi+ffdf;e", 60);
		// With an interval of 60 stored, a run samples into the cache file and schedules its next
		// run, but reports nothing yet.
		start(ScreenBatteryReporter.class);
		assertTrue(cache.exists());
		assertNotEquals(Duration.ZERO, shadowOf(TaskScheduler.getInstance().getLooper()).getNextScheduledTaskTime());
		assertTrue(DataReporter.getInstance().sent.isEmpty());
	}

	@Test
	public void pageViewsAreReportedWhenTheAppComesToTheFront() {
		// Clearing the flag makes the first page-view report the one that carries the device
		// model.
		ExtraInfo.getInstance().sent.set(false);
		start(PageViewTask.class);
		ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
		idle();
		// Leaving and coming back to the front yields a second report; only the first carries
		// "model".
		screen.pause().stop().restart();
		idle();
		List<Map<String, Object>> views = reports("PVMT");
		assertEquals(2, views.size());
		assertTrue(views.get(0).containsKey("model"));
		assertFalse(views.get(1).containsKey("model"));
	}

	@Test
	public void sessionIsReportedWhenTheAppGoesBack() {
		start(SessionTimeTask.class);
		ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
		idle();
		// Cleared after the screen is shown, so only the report sent on going back remains.
		DataReporter.getInstance().sent.clear();
		ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
		screen.pause().stop();
		idle();
		List<Map<String, Object>> sessions = reports("BKIOMT");
		assertEquals(1, sessions.size());
		Map<?, ?> data = (Map<?, ?>) sessions.get(0).get("data");
		// The reported duration under this key must not be negative after the minute in front.
		assertTrue((Long) data.get("008-bfbabiKb*bc;jgWde") >= 0);
	}

	@Test
	public void aSessionRunWhileTheAppIsInactiveIsRefreshedAfterTheIntervalNotAtOnce() {
		start(SessionTimeTask.class);
		ShadowLooper looper = shadowOf(TaskScheduler.getInstance().getLooper());
		// With the looper paused, runOneTask runs exactly one queued task and leaves the rest
		// waiting.
		looper.pause();
		long now = System.currentTimeMillis();
		// A run with -1 and a Long array {1, now, now} is the inactive-app case; isIdle right
		// after shows it queued nothing due at once, so its refresh waits for the interval.
		TaskScheduler.getInstance().schedule(0, SessionTimeTask.class, new Object[] {-1, new Long[] {1L, now, now}}, 1);
		looper.runOneTask();
		boolean waits = looper.isIdle();
		// An ordinary start is queued so that the unpaused looper has normal work left to run.
		TaskScheduler.getInstance().schedule(0, SessionTimeTask.class, new Object[] {0, null}, 1);
		looper.unPause();
		idle();
		assertTrue(waits);
	}
}
