/*
 * Samples CPU frequency, album count, traffic and memory usage, adds each sample with its
 * timestamp to an AES-encrypted cache keyed by the device model, and reports the whole cache once
 * the configured interval has passed since the last report. After a report the cache file is
 * deleted and the report time is stored in Prefs, so the next sample starts a new batch.
 */
package com.mob.commons.collect;

import com.mob.MobSDK;
import com.mob.commons.CacheNames;
import com.mob.commons.Prefs;
import com.mob.commons.StringDecoder;
import com.mob.tools.MobLog;
import com.mob.tools.utils.DH;
import com.mob.tools.utils.Data;
import com.mob.tools.utils.HashonHelper;
import com.mob.tools.utils.ResHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DeviceStatsReporter extends BaseTask {
	
	public DeviceStatsReporter() {
		super(StringDecoder.decode("002gi"), 0, StringDecoder.decode("004gi>cf8b"), 60 * 60);
	}
	
	@Override
	protected void collect() {
		// The readings arrive asynchronously, so all caching and reporting happens inside
		// onResponse rather than in collect itself.
		DH.requester(MobSDK.getContext())
		  .getCPUFreq()
		  .getAlbumCount()
		  .getTraffic()
		  .getDeviceMemUsage()
		.request(new DH.DHResponder() {
			public void onResponse(DH.DHResponse r) {
				try {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> samples = loadEncryptedCache(DH.SyncMtd.getModel(), CacheNames.DEVICE_STATS, HashMap.class);
					// A missing, empty or unreadable cache yields null, which starts a fresh map
					// instead of failing.
					if (samples == null) {
						samples = new HashMap<String, Object>();
					}
					HashMap<String, Object> sample = new HashMap<String, Object>();
					sample.putAll(r.getCPUFreq());
					sample.put(StringDecoder.decode("010db$dbPcMdbffdbcbcjJc"), r.getAlbumCount());
					sample.putAll(r.getTraffic());
					sample.putAll(r.getDeviceMemUsage());
					sample.put(StringDecoder.decode("0104cfcg1h+ce-chKdhcdCkh"), System.currentTimeMillis());

					Object tmp = samples.get(StringDecoder.decode("004]dccdefIc"));
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, Object>> list = tmp == null ? null : (ArrayList<HashMap<String, Object>>) tmp;
					if (list == null) {
						list = new ArrayList<HashMap<String, Object>>();
					}
					list.add(sample);
					samples.put(StringDecoder.decode("004DdccdefGc"), list);
					
					saveEncryptedCache(DH.SyncMtd.getModel(), CacheNames.DEVICE_STATS, samples);
					
					long lastReportTime = Prefs.getInstance().getLong(Prefs.LAST_STATS_TIME, 0L);
					// The config value is in seconds and is converted to milliseconds; with the
					// default of 3600 the threshold is 3,600,000 ms.
					long interval = getConfig(StringDecoder.decode("004giRcb7b"), 60 * 60L).longValue() * 1000;
					// A stored time of 0 means nothing has been reported yet, so the first sample
					// is sent at once; otherwise, with the last report at T, a report goes out
					// when now reaches T plus the interval.
					if (lastReportTime == 0 || System.currentTimeMillis() - interval >= lastReportTime) {
						HashMap<String, Object> snapshot = new HashMap<String, Object>();
						snapshot.putAll(samples);
						report("DEXTVARMT", snapshot);
						
						// Passing null deletes the cache file, so samples already reported are not
						// sent again.
						saveEncryptedCache(DH.SyncMtd.getModel(), CacheNames.DEVICE_STATS, null);
						Prefs.getInstance().putLong(Prefs.LAST_STATS_TIME, System.currentTimeMillis());
					}
				} catch (Throwable t) {
					MobLog.getInstance().d(t);
				}
			}
		});
	}
	
	/**
	 * Serializes data to JSON, encrypts it with the given key and writes it to the named cache
	 * file; null data deletes the file and counts as success, while any exception is logged and
	 * yields false.
	 */
	private boolean saveEncryptedCache(String key, String name, Object data) {
		boolean saved = false;
		File cache = ResHelper.getDataCacheFile(MobSDK.getContext(), name, true);
		try {
			if (data == null) {
				cache.delete();
				saved = true;
			} else {
				String json = HashonHelper.fromObject(data);
				byte[] encoded = Data.AES128Encode(key, json);
				saved = ResHelper.saveObjectToFile(cache.getAbsolutePath(), encoded);
			}
		} catch (Throwable t) {
			MobLog.getInstance().d(t);
		}
		return saved;
	}
	
	/**
	 * Reverses saveEncryptedCache: returns null when the file is absent or empty, or when reading,
	 * decrypting or parsing it throws.
	 */
	private <T> T loadEncryptedCache(String key, String name, Class<T> type) {
		T data = null;
		File cache = ResHelper.getDataCacheFile(MobSDK.getContext(), name, true);
		if (cache.exists()) {
			try {
				byte[] encoded = (byte[])ResHelper.readObjectFromFile(cache.getAbsolutePath());
				if (encoded != null && encoded.length > 0) {
					String json = Data.AES128Decode(key, encoded);
					data = (T)HashonHelper.fromJson(json, type);
				}
			} catch (Throwable t) {
				MobLog.getInstance().d(t);
			}
		}
		return data;
	}
	
}
