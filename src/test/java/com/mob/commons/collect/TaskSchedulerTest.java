package com.mob.commons.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.mob.MobSDK;
import com.mob.commons.DataReporter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the collectors need only a plain Application
public class TaskSchedulerTest {

	/** A task that records the arguments of each of its runs. */
	public static class Probe extends BaseTask {
		static final List<Object> runs = new CopyOnWriteArrayList<Object>();

		public Probe() {
			super("probe", 0, null, 0);
		}

		@Override
		protected void run() {
			runs.add(arguments);
		}
	}

	private final TaskScheduler scheduler = TaskScheduler.getInstance();
	private final BlockingQueue<String> ran = new LinkedBlockingQueue<String>();

	@Before
	public void setUp() {
		MobSDK.init(RuntimeEnvironment.getApplication());
		Probe.runs.clear();
	}

	private void idleFor(long seconds) {
		shadowOf(scheduler.getLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private Runnable record(final String name) {
		return new Runnable() {
			public void run() {
				ran.add(name);
			}
		};
	}

	@Test
	public void scheduleReplacesOrSkipsAWaitingTaskOfTheSameClass() {
		scheduler.schedule(5, Probe.class, new Object[] {0, "a"}, 0);
		scheduler.schedule(5, Probe.class, new Object[] {0, "b"}, 1); // removes a
		scheduler.schedule(5, Probe.class, new Object[] {0, "c"}, 2); // b waits: c is not added
		scheduler.schedule(5, Probe.class, new Object[] {0, "d"}, 0); // added beside b
		idleFor(4);
		assertTrue(Probe.runs.isEmpty());
		idleFor(1);
		assertEquals(Arrays.asList("b", "d"), Probe.runs);
	}

	@Test
	public void postDelayedTakesOneWaitingRunnableAtATime() throws Exception {
		assertTrue(scheduler.postDelayed(5, record("first")));
		assertFalse(scheduler.postDelayed(5, record("dropped")));
		assertTrue(scheduler.postDelayedIdle(5, record("idle")));
		idleFor(5);
		assertEquals(new HashSet<String>(Arrays.asList("first", "idle")),
				new HashSet<String>(Arrays.asList(ran.poll(5, TimeUnit.SECONDS), ran.poll(5, TimeUnit.SECONDS))));
		assertNull(ran.poll(300, TimeUnit.MILLISECONDS));
		assertTrue(scheduler.postDelayed(5, record("next")));
	}

	@Test
	public void scheduledJobRepeatsUntilCancelled() throws Exception {
		DataReporter.Job job = new DataReporter.Job() {
			public void run() {
				ran.add("job");
			}
		};
		scheduler.scheduleTask(0, 10, job);
		idleFor(0);
		assertNotNull(ran.poll(5, TimeUnit.SECONDS));
		assertTrue(job.scheduled);
		idleFor(10);
		assertNotNull(ran.poll(5, TimeUnit.SECONDS));
		scheduler.cancelRepeat();
		idleFor(30);
		assertNull(ran.poll(300, TimeUnit.MILLISECONDS));
	}
}
