package com.mob.tools.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;

import com.mob.commons.IoUtils;
import com.mob.tools.MobLog;
import com.mob.tools.device.DeviceInfoImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Stand-in for the SDK's device helper (a device's readings): each getX of a Requester reads what
 * Android, or the system's /proc and /sys files, offers, and request hands all of it to the responder
 * at once. Package and system-property look-ups go through DeviceInfoImpl.
 */
public class DH {

	public static Requester requester(Context context) {
		return new Requester(context);
	}

	public interface DHResponder {
		void onResponse(DHResponse response);
	}

	public static class SyncMtd {
		public static String getModel() {
			return Build.MODEL;
		}
	}

	public static class Requester {
		private final Context context;
		private final DeviceInfoImpl device;
		private final DHResponse r = new DHResponse();

		Requester(Context context) {
			this.context = context;
			this.device = new DeviceInfoImpl(context);
		}

		public Requester getScreenBrightness() {
			r.screenBrightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
			return this;
		}

		public Requester getScreenBrightnessMode() {
			r.screenBrightnessMode = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1);
			return this;
		}

		/** The extras of the last battery broadcast. */
		public Requester getBatteryState() {
			Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			Bundle extras = battery == null ? null : battery.getExtras();
			if (extras != null) {
				for (String key : extras.keySet()) {
					r.batteryState.put(key, extras.get(key));
				}
			}
			return this;
		}

		/** Current frequency in kHz of each CPU that reports one. */
		public Requester getCPUFreq() {
			File[] cpus = new File("/sys/devices/system/cpu").listFiles();
			for (File cpu : cpus == null ? new File[0] : cpus) {
				ArrayList<String> freq = readLines(new File(cpu, "cpufreq/scaling_cur_freq"));
				if (cpu.getName().matches("cpu\\d+") && !freq.isEmpty()) {
					r.cpuFreq.put(cpu.getName(), freq.get(0).trim());
				}
			}
			return this;
		}

		/** The number of pictures in the media store, or -1 when it cannot be read. */
		public Requester getAlbumCount() {
			Cursor c = null;
			try {
				c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.Media._ID}, null, null, null);
				r.albumCount = c == null ? -1 : c.getCount();
			} catch (Throwable t) {
				MobLog.getInstance().d(t);
			} finally {
				if (c != null) {
					c.close();
				}
			}
			return this;
		}

		public Requester getTraffic() {
			r.traffic.put("rx", TrafficStats.getTotalRxBytes());
			r.traffic.put("tx", TrafficStats.getTotalTxBytes());
			return this;
		}

		public Requester getDeviceMemUsage() {
			ActivityManager am = (ActivityManager) device.getSystemService(Context.ACTIVITY_SERVICE);
			if (am != null) {
				ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
				am.getMemoryInfo(info);
				r.memUsage.put("total", info.totalMem);
				r.memUsage.put("avail", info.availMem);
			}
			return this;
		}

		public Requester getQemuKernel() {
			r.qemuKernel = device.readValue("ro.kernel.qemu");
			return this;
		}

		/** The lines of /proc/tty/drivers, each split into its fields. */
		public Requester getTTYDriversInfo() {
			r.ttyDrivers = new ArrayList<ArrayList<String>>();
			for (String line : readLines(new File("/proc/tty/drivers"))) {
				r.ttyDrivers.add(new ArrayList<String>(Arrays.asList(line.trim().split("\\s+"))));
			}
			return this;
		}

		public Requester getCPUInfo() {
			r.cpuInfo.put("abis", Arrays.toString(Build.SUPPORTED_ABIS));
			r.cpuInfo.put("cores", Runtime.getRuntime().availableProcessors());
			r.cpuInfo.put("hardware", Build.HARDWARE);
			return this;
		}

		public Requester isPackageInstalled(String name) {
			try {
				r.packageInstalled = device.getPackageInfo(name, 0) != null;
			} catch (Throwable t) {
				r.packageInstalled = false;
			}
			return this;
		}

		public void request(DHResponder responder) {
			responder.onResponse(r);
		}

		private static ArrayList<String> readLines(File file) {
			ArrayList<String> lines = new ArrayList<String>();
			BufferedReader in = null;
			try {
				in = new BufferedReader(new FileReader(file));
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					lines.add(line);
				}
			} catch (Throwable t) {
				// a file that is missing or unreadable gives no lines
			} finally {
				IoUtils.closeQuietly(in);
			}
			return lines;
		}
	}

	public static class DHResponse {
		private final HashMap<String, Object> batteryState = new HashMap<String, Object>();
		private final HashMap<String, Object> cpuFreq = new HashMap<String, Object>();
		private final HashMap<String, Object> traffic = new HashMap<String, Object>();
		private final HashMap<String, Object> memUsage = new HashMap<String, Object>();
		private final HashMap<String, Object> cpuInfo = new HashMap<String, Object>();
		private int screenBrightness;
		private int screenBrightnessMode;
		private Object albumCount = -1;
		private String qemuKernel;
		private ArrayList<ArrayList<String>> ttyDrivers;
		private boolean packageInstalled;

		public HashMap<String, Object> getBatteryState() {
			return batteryState;
		}

		public int getScreenBrightness() {
			return screenBrightness;
		}

		public int getScreenBrightnessMode() {
			return screenBrightnessMode;
		}

		public HashMap<String, Object> getCPUFreq() {
			return cpuFreq;
		}

		public Object getAlbumCount() {
			return albumCount;
		}

		public HashMap<String, Object> getTraffic() {
			return traffic;
		}

		public HashMap<String, Object> getDeviceMemUsage() {
			return memUsage;
		}

		public String getQemuKernel() {
			return qemuKernel;
		}

		public ArrayList<ArrayList<String>> getTTYDriversInfo() {
			return ttyDrivers;
		}

		public HashMap<String, Object> getCPUInfo() {
			return cpuInfo;
		}

		public boolean isPackageInstalled() {
			return packageInstalled;
		}
	}
}
