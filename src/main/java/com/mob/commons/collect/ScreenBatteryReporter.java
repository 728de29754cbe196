/*
 * Buffers screen brightness and battery readings in a Java-serialized cache file and reports them
 * once a stored deadline passes. collect asks for the readings asynchronously, and recordSample
 * appends them to parallel per-reading lists. recordSample returns a scheduling hint that becomes
 * cachedSeconds, and refreshSample passes that hint to scheduleNext, using the configured interval
 * when the hint is zero. resetCache clears the hint, and sampling is skipped entirely when the
 * configured interval is not positive.
 */
package com.mob.commons.collect;

import com.mob.MobSDK;
import com.mob.commons.CacheNames;
import com.mob.commons.IoUtils;
import com.mob.commons.TextDecoder;
import com.mob.tools.MobLog;
import com.mob.tools.utils.DH;
import com.mob.tools.utils.ResHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class ScreenBatteryReporter extends BaseTask {
	
	/**
	 * Seconds until the next run as suggested by the last recordSample call; 0 means no
	 * suggestion, so refreshSample falls back to the configured interval.
	 */
	private long cachedSeconds;
	
	public ScreenBatteryReporter() {
		super(TextDecoder.decode("002<edYi"), 0, TextDecoder.decode("0051edXi+ffdf;e"), 0);
		this.cachedSeconds = 0;
	}
	
	@Override
	protected void collect() {
		// A non-positive interval disables sampling; cachedSeconds stays unchanged and the cache
		// file is not touched.
		if (getIntervalSeconds() > 0) {
			DH.requester(MobSDK.getContext())
			  .getScreenBrightness()
			  .getScreenBrightnessMode()
			  .getBatteryState()
			.request(new DH.DHResponder() {
				public void onResponse(DH.DHResponse r) {
					try {
						// recordSample returns milliseconds, so dividing by 1000 gives seconds,
						// for example 150000 ms becomes 150. Any failure is swallowed and leaves
						// the previous value in place.
						cachedSeconds = recordSample(r.getBatteryState(), r.getScreenBrightness(), r.getScreenBrightnessMode()) / 1000;
					} catch (Throwable t) {}
				}
			});
		}
	}
	
	@Override
	protected void refreshSample() {
		// With no hint from a full buffer, the next run waits the configured interval.
		if (cachedSeconds == 0) {
			cachedSeconds = getIntervalSeconds();
		}
		scheduleNext(cachedSeconds);
	}
	
	@Override
	protected void resetCache() {
		// Clearing the hint makes the next refreshSample use the configured interval again.
		cachedSeconds = 0;
	}
	
	// Returns the remaining time in ms until the report is due once 200 samples are buffered, otherwise 0.
	private long recordSample(HashMap<String, Object> currentBattery, int currentScreenBrightness, int currentScreenBrightnessMode) {
		// Stays 0, the value returned when fewer than 200 samples are buffered, when the deadline
		// has passed, or when anything below throws.
		long interval = 0;
		try {
			HashMap<String, Object> samples = loadSamples();
			ArrayList<Object> sampleTimes = null;
			ArrayList<Object> screenBrightness = null, screenBrightnessMode = null, screenLevel = null, batteryVoltage = null, batteryTemperature = null, batteryLevel = null, batteryScale = null;
			HashMap<String, Object> batteryData = null;
			// A cast failure on a malformed cache is logged and leaves the remaining lists null,
			// which the consistency check below then treats as a broken buffer.
			try {
				sampleTimes = (ArrayList<Object>)samples.get(TextDecoder.decode("004d)deUli"));
				screenBrightness = (ArrayList<Object>)samples.get(TextDecoder.decode("005LeddeffScd"));
				screenBrightnessMode = (ArrayList<Object>)samples.get(TextDecoder.decode("009]eddeffMcdEgiecRhi"));
				batteryData = (HashMap<String, Object>)samples.get(TextDecoder.decode("0120fcdf9ddi-dhdiehOd9df;di"));
				if (batteryData == null) {
					batteryData = new HashMap<String, Object>();
				}
				batteryVoltage = (ArrayList<Object>)batteryData.get(TextDecoder.decode("011dilei?dhdfJd9dcdhPi"));
				batteryTemperature = (ArrayList<Object>)batteryData.get(TextDecoder.decode("007jHeced7d*dfff,i"));
				batteryLevel = (ArrayList<Object>)batteryData.get(TextDecoder.decode("006Dfg0d+df*d$dcfg"));
				batteryScale = (ArrayList<Object>)batteryData.get(TextDecoder.decode("007e.eddcffffKih"));
				screenLevel = (ArrayList<Object>)batteryData.get(TextDecoder.decode("005Qed4iji%ed"));
			} catch (Throwable t) {
				MobLog.getInstance().d(t);
			}
			if (sampleTimes == null) {
				sampleTimes = new ArrayList<Object>();
			}
			int len = sampleTimes.size();
			// Every per-sample list must exist and hold as many entries as the timestamp list, so
			// index i across them describes one reading; if any list is missing or out of step,
			// all lists and the battery map are restarted empty rather than patched.
			if (batteryVoltage == null || batteryTemperature == null || batteryLevel == null
					|| batteryScale == null || screenLevel == null
					|| screenBrightness == null || screenBrightnessMode == null
					|| batteryVoltage.size() != len || batteryTemperature.size() != len
					|| batteryLevel.size() != len || batteryScale.size() != len
					|| screenLevel.size() != len || screenBrightness.size() != len
					|| screenBrightnessMode.size() != len) {
				sampleTimes = new ArrayList<Object>();
				batteryVoltage = new ArrayList<Object>();
				batteryTemperature = new ArrayList<Object>();
				batteryData = new HashMap<String, Object>();
				batteryLevel = new ArrayList<Object>();
				batteryScale = new ArrayList<Object>();
				screenBrightnessMode = new ArrayList<Object>();
				screenLevel = new ArrayList<Object>();
				screenBrightness = new ArrayList<Object>();
			}
			screenBrightness.add(currentScreenBrightness);
			screenBrightnessMode.add(currentScreenBrightnessMode);
			samples.put(TextDecoder.decode("005CeddeffDcd"), screenBrightness);
			samples.put(TextDecoder.decode("009XeddeffKcd1giecVhi"), screenBrightnessMode);
			// The single battery fields are overwritten with the latest reading, while the lists
			// below grow by one entry per sample; false or -1 is the forceCast default for each
			// value.
			boolean charging = ResHelper.forceCast(currentBattery.get(TextDecoder.decode("007e9dhQi)fgXi6dk2d")), false);
			batteryData.put(TextDecoder.decode("007eIdh7i<fg;i'dkAd"), charging);
			String level = (String)ResHelper.forceCast(currentBattery.get(TextDecoder.decode("010di^dgJcSdkecedecffdi")));
			batteryData.put(TextDecoder.decode("010diGdg7cZdkecedecffdi"), level);
			int scale = (int)ResHelper.forceCast(currentBattery.get(TextDecoder.decode("011Pdg8cUdfdhffFi2dd3d-diOei")), -1);
			batteryData.put(TextDecoder.decode("011EdgIc]dfdhff*i[dd7d^diFei"), scale);
			int plugged = (int)ResHelper.forceCast(currentBattery.get(TextDecoder.decode("005(fgdgdfedFi")), -1);
			batteryData.put(TextDecoder.decode("005$fgdgdfed$i"), plugged);
			int status = (int)ResHelper.forceCast(currentBattery.get(TextDecoder.decode("011Adgdcdhdh9i+dkPd)dddkecfd")), -1);
			batteryData.put(TextDecoder.decode("011?dgdcdhdhMi3dkFdZdddkecfd"), status);
			int voltage = (int)ResHelper.forceCast(currentBattery.get(TextDecoder.decode("011Idgdcdhdh>iKdk]d9dddf.j;ff")), -1);
			batteryData.put(TextDecoder.decode("0119dgdcdhdh2i.dk(d.dddfLjLff"), voltage);
			int health = (int)ResHelper.forceCast(currentBattery.get(TextDecoder.decode("006ci:dfed=dc")), -1);
			batteryData.put(TextDecoder.decode("006ciZdfed.dc"), health);
			int technology = (int)ResHelper.forceCast(currentBattery.get(TextDecoder.decode("008=dgdf>e6dfdgde?dCdi")), -1);
			batteryData.put(TextDecoder.decode("0088dgdf*eUdfdgde!dUdi"), technology);
			
			batteryVoltage.add((int)ResHelper.forceCast(currentBattery.get(TextDecoder.decode("011dilei dhdf:dIdcdhLi")), -1));
			batteryTemperature.add((int)ResHelper.forceCast(currentBattery.get(TextDecoder.decode("007j>eced_dQdfffRi")), -1));
			batteryLevel.add((int)ResHelper.forceCast(currentBattery.get(TextDecoder.decode("0066fg dHdf5dGdcfg")), -1));
			batteryScale.add((int)ResHelper.forceCast(currentBattery.get(TextDecoder.decode("007e3eddcffffEih")), -1));
			screenLevel.add((int)ResHelper.forceCast(currentBattery.get(TextDecoder.decode("005FedLijiYed")), -1));
			batteryData.put(TextDecoder.decode("011dileiJdhdfBdKdcdh2i"), batteryVoltage);
			batteryData.put(TextDecoder.decode("007j>ecedWd1dfffRi"), batteryTemperature);
			batteryData.put(TextDecoder.decode("006:fgIdFdfGdDdcfg"), batteryLevel);
			batteryData.put(TextDecoder.decode("007e0eddcffffHih"), batteryScale);
			batteryData.put(TextDecoder.decode("005Ded6iji-ed"), screenLevel);
			samples.put(TextDecoder.decode("012)fcdf5ddi*dhdiehQdFdfJdi"), batteryData);
			
			// The timestamp is appended after every other list has grown, keeping all lengths
			// equal for the next check.
			long sampleTime = System.currentTimeMillis();
			sampleTimes.add(sampleTime);
			samples.put(TextDecoder.decode("004d+de(li"), sampleTimes);
			
			// The deadline is kept in the cache across runs; 0 means none has been set yet.
			long reportTime = ResHelper.forceCast(samples.get(TextDecoder.decode("014BdkTi?dlSd9eeGeNedecdf>h^eide+li")), 0l);
			if (reportTime == 0) {
				// Example: with a 600-second interval and a first sample at time t, the report
				// falls due at t + 600000 ms.
				reportTime = sampleTime + getIntervalSeconds() * 1000;
				samples.put(TextDecoder.decode("014(dkDiMdlEd'eeXe?edecdf8hQeide;li"), reportTime);
			}
			// Once 200 samples are buffered before the deadline, the remaining time is returned so
			// the next run lands on the deadline; with the deadline at t + 600000 and the sample
			// at t + 450000 this gives 150000.
			if (sampleTimes.size() >= 200 && sampleTime < reportTime) {
				interval = reportTime - sampleTime;
			}
			
			// When the deadline has passed, the batch is reported and replaced by a map that holds
			// only the next deadline, measured from now, so the cache file is rewritten rather
			// than deleted.
			if (sampleTime >= reportTime) {
				samples.remove(TextDecoder.decode("0147dkVi dlDdDeeQePedecdfBhPeideVli"));
				samples.remove(TextDecoder.decode("0092dgdfdgJciYehdegcTi"));
				report("LEIOMT", samples);
				
				samples = new HashMap<String, Object>();
				samples.put(TextDecoder.decode("014^dkUi dl@d[eeHe]edecdfFh<eideKli"), System.currentTimeMillis() + getIntervalSeconds() * 1000);
			}
			
			saveSamples(samples);
		} catch (Throwable t) {
			MobLog.getInstance().d(t);
		}
		
		return interval;
	}
	
	@SuppressWarnings("unchecked")
	private void saveSamples(HashMap<String, Object> samples) {
		// A null or empty map deletes the cache file instead of writing it.
		File cache = ResHelper.getDataCacheFile(MobSDK.getContext(), CacheNames.SCREEN_BATTERY, true);
		if (cache != null && (samples == null || samples.isEmpty())) {
			cache.delete();
			return;
		}
		
		ObjectOutputStream oos = null;
		try {
			// Java serialization writes the whole map, so every stored value must be serializable
			// or the write fails and is only logged.
			FileOutputStream fos = new FileOutputStream(cache);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(samples);
			oos.close();
		} catch (Throwable t) {
			MobLog.getInstance().d(t);
		} finally {
			IoUtils.closeQuietly(oos);
		}
	}

	@SuppressWarnings("unchecked")
	private HashMap<String, Object> loadSamples() {
		HashMap<String, Object> samples = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		
		File cache = ResHelper.getDataCacheFile(MobSDK.getContext(), CacheNames.SCREEN_BATTERY, true);
		// A missing file is the normal first-run case and yields an empty map without logging.
		if(cache != null && !cache.exists()) {
			return new HashMap<String, Object>();
		}
		
		try {
			fis = new FileInputStream(cache);
			ois = new ObjectInputStream(fis);
			samples = (HashMap<String, Object>) ois.readObject();
		} catch (Throwable t) {
			MobLog.getInstance().d(t);
		} finally {
			IoUtils.closeQuietly(ois, fis);
		}
		// A corrupt or unreadable file also yields an empty map, so recordSample never receives
		// null.
		if (samples == null) {
			samples = new HashMap<String, Object>();
		}
		
		return samples;
	}
	
}
