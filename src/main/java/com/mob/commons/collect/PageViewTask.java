/*
 * Turns app lock events into page-view reports. While the task is stopped, run only installs one
 * shared AppStateListener. Each later lock event schedules this task right away with code -1 and
 * the event time as its arguments. A run in the non-stopped state reports a "PVMT" map of those
 * arguments, with ExtraInfo data added only while its sent flag is still false.
 */
package com.mob.commons.collect;

import com.mob.commons.AppMonitor;
import com.mob.commons.AppStateListener;
import com.mob.commons.DataReporter;
import com.mob.commons.ExtraInfo;
import com.mob.commons.KeyDecoder;

import java.util.HashMap;

/**
 * 页面浏览信息收集
 */
public class PageViewTask extends BaseTask {

	// 程序状态变化的监听实现
	private static AppStateListener listener;

	public PageViewTask() {
		super("p", 0L, null, 0L);
		setFlag(0);
		initTask();
	}

	@Override
	protected void run() {
		if (isStopped()) {
			registerListener();
		} else {
			HashMap<String, Object> page = new HashMap<String, Object>();
			page.put(KeyDecoder.decode("004cCchUdh"), "PVMT");
			page.put(KeyDecoder.decode("008gGce_chc'cd'kh"), arguments);
			// 额外信息只附加一次
			if (!ExtraInfo.getInstance().sent.get()) {
				page.putAll(ExtraInfo.getInstance().collect());
				ExtraInfo.getInstance().sent.compareAndSet(false, true);
			}
			// The report is stamped with the run time, not the event time carried in arguments.
			DataReporter.getInstance().report(System.currentTimeMillis(), page);
		}
	}

	/**
	 * Static and synchronized, so only one listener is ever added. The method returns true only
	 * for the call that created it.
	 */
	private static synchronized boolean registerListener() {
		if (listener == null) {
			listener = new AppStateListener() {
				@Override
				public void onStateChanged(boolean lock, boolean first, long diff) {
					// Only lock events make a page view. Mode 0 queues every event without
					// dropping pending ones.
					if (lock) {
						TaskScheduler.getInstance().schedule(0, PageViewTask.class,
								new Object[] { -1, System.currentTimeMillis() }, 0);
					}
				}
			};
			AppMonitor.getInstance().addListener(listener);
			return true;
		}
		return false;
	}

}
