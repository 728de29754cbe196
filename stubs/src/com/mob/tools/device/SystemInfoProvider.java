package com.mob.tools.device;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationListener;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;

/** Stand-in for the SDK's system look-ups, as DeviceInfoImpl implements them; DH uses that implementation. */
public interface SystemInfoProvider {

	List<ResolveInfo> queryIntentActivities(Intent intent, int flags);

	ResolveInfo resolveActivity(Intent intent, int flags);

	Enumeration<NetworkInterface> getNetworkInterfaces();

	Enumeration<InetAddress> getInetAddresses(NetworkInterface itf);

	ApplicationInfo getApplicationInfo(String packageName, int flags) throws PackageManager.NameNotFoundException;

	ApplicationInfo getCurrentApplicationInfo();

	PackageInfo getPackageInfo(String name, int flags) throws PackageManager.NameNotFoundException;

	String readValue(String key);

	String readValueOrDefault(String key, String def);

	void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener);

	Location getLastKnownLocation(String provider);

	int getUid();

	int getPid();
}
