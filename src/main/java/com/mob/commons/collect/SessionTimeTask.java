/*
 * Records app session spans and reports them. The listener sends Long[] {type, start, end} to run:
 * type 0 on the first event, 1 on later lock events and 2 on unlock with a positive diff.
 * scheduleReport adds type 3 follow-ups while the app is inactive. Spans are cached in shared
 * preferences as a map from start to end. flushCache reports each span as "BKIOMT" with its end
 * and its duration, then deletes the cache.
 */
package com.mob.commons.collect;

import com.mob.MobSDK;
import com.mob.commons.AppMonitor;
import com.mob.commons.AppStateListener;
import com.mob.commons.StringDecoder;
import com.mob.tools.MobLog;
import com.mob.tools.utils.SharePrefrenceHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * App会话时间的收集
 */
public class SessionTimeTask extends BaseTask {
	// 会话结束之后未来得及上传的记录会缓存在这里
	private static final String cacheKey = StringDecoder.decode("014JbhYg$bgbbbdbeVbJbc6hgRbbcbcadd");
	
	private SharePrefrenceHelper prefs;

	// 程序状态变化的监听实现
	private static AppStateListener listener;

	public SessionTimeTask() {
		super(StringDecoder.decode("002Pdabc"), 0L, StringDecoder.decode("005;dabcddbdKc"), 30L);
		initTask();
		prefs = new SharePrefrenceHelper(MobSDK.getContext());
		prefs.open(StringDecoder.decode("008b4ca]cUbb6bVbc8jg"));
	}

	/**
	 * Left empty on purpose, so stopping the task does nothing beyond what BaseTask does.
	 */
	@Override
    protected void onStop() {}

	@Override
	protected void run() {
		if (isStopped()) {
			registerListener();
		} else {
			// 参数依次为：类型、开始时间、结束时间（可选）
			Long[] args = (Long[]) arguments;
			long flag = args[0];
			long startTime = args[1];
			long endTime;
			// Type 3 messages carry only type and start, so the current time serves as the end.
			if(flag == 3 && args.length < 3){
				endTime = System.currentTimeMillis();
			}else{
				endTime = args[2];
			}
			
			
			// Type 0 flushes the previous session before saving the new one. Type 2 saves first,
			// so the closing span is reported in the same flush.
			if (flag == 0) {
				flushCache();
				saveRecord(startTime, endTime);
				scheduleReport(startTime);
			} else if (flag == 1 || flag== 3) {
				saveRecord(startTime, endTime);
				scheduleReport(startTime);
			} else if (flag == 2) {
				saveRecord(startTime, endTime);
				flushCache();
			}
		}
	}

	/**
	 * A type 3 run saves the record again with the same start and the current time as its end,
	 * replacing the cached end for that start. While the app stays inactive it comes again after the
	 * task's interval.
	 */
	private void scheduleReport(final long start) {
		boolean active = AppMonitor.getInstance().isActive();
		if (!active) {
			TaskScheduler.getInstance().schedule(getIntervalSeconds(),
					SessionTimeTask.class, new Object[] { -1,new Long[]{3L,start}}, 0);
		}
	}

	/**
	 * 把此次会话的信息记录到本地缓存中
	 * @param start 会话开始时间戳
	 * @param end 会话结束时间戳
	 */
	private void saveRecord(long start, long end) {
		try {
			@SuppressWarnings("unchecked")
			HashMap<Long, Object> map = (HashMap<Long, Object>) prefs.get(cacheKey);
			if (map == null){
				map = new HashMap<Long, Object>();
			} 
			// Saving a second span with the same start replaces its end. This is how type 3 runs
			// extend a cached span.
			map.put(start, end);
			prefs.put(cacheKey, map);
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
	}

	/**
	 * 将缓存的记录上报
	 */
	private void flushCache() {
		try {
			@SuppressWarnings("unchecked")
			HashMap<Long, Object> map =  (HashMap<Long, Object>) prefs.get(cacheKey);
			if (map != null && !map.isEmpty()) {
				// 逐个上报
				Iterator<Map.Entry<Long, Object>> iter = map.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<Long, Object> entry = iter.next();
					// For example, a start of 1000 and an end of 61000 report an end of 61000 and
					// a duration of 60000.
					long start = entry.getKey() ;
					long end = (Long) entry.getValue();
					HashMap<String, Object> data = new HashMap<String, Object>();
					data.put(StringDecoder.decode("005(babiPb7bccb"),  end);
					data.put(StringDecoder.decode("008-bfbabiKb*bc;jgWde"),  end - start);
					report("BKIOMT", data);
				}
				// 清理缓存
				prefs.remove(cacheKey);
			}
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
	}

	private static synchronized boolean registerListener() {
		if (listener == null) {
			listener = new AppStateListener() {
				// Shared across events, so a type 2 message ends the span that began at the latest
				// first or lock event.
				private volatile long startTime = 0;

				@Override
				public void onStateChanged(boolean lock, boolean first, long diff) {
					
					// On the first event, mode 1 drops any pending SessionTimeTask message of
					// any type, because every message for this class shares one what.
					if (first) {
						startTime = System.currentTimeMillis();
						TaskScheduler.getInstance().schedule(0, SessionTimeTask.class,
								new Object[] { -1,new Long[]{0L,startTime ,System.currentTimeMillis()}}, 1);
						
					} 
					if (lock) {
						if (!first) {
							startTime = System.currentTimeMillis();
							TaskScheduler.getInstance().schedule(0,
									SessionTimeTask.class, new Object[] { -1,new Long[]{1L, startTime,System.currentTimeMillis()} }, 0);
						}
					} else {
						if (diff > 0) {
							// Mode 1 also drops pending type 3 follow-ups, because they share this
							// class's what.
							TaskScheduler.getInstance().schedule(0, SessionTimeTask.class,
									new Object[] { -1,new Long[]{2L,startTime,System.currentTimeMillis() }}, 1);
						}
					}
				}
			};
			AppMonitor.getInstance().addListener(listener);
			return true;
		}
		return false;
	}

}
