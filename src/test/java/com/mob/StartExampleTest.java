package com.mob;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.mob.commons.DataReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Runs the start example: the collectors start, a screen is shown for 30 s, and the reports are printed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the collectors need only a plain Application
public class StartExampleTest {

	@Test
	public void exampleStartsEachCollector() throws Exception {
		DataReporter.getInstance().sent.clear();
		StartExample.start(RuntimeEnvironment.getApplication());
		ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
		screen.pause().stop();
		StartExample.show(System.out);
		String shown = DataReporter.getInstance().sent.toString();
		for (String type : new String[] {"SIMUMT", "DEXTVARMT", "PVMT", "BKIOMT"}) {
			assertTrue(type, shown.contains(type));
		}
	}
}
