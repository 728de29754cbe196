package com.mob.tools.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/** Stand-in for the SDK's device-access gate: a permission passes when Android has granted it to the app. */
public class DeviceAccess {

	private final Context context;

	private DeviceAccess(Context context) {
		this.context = context;
	}

	public static DeviceAccess getInstance(Context context) {
		return new DeviceAccess(context);
	}

	public DeviceAccess getChecker() {
		return this;
	}

	public boolean check(String permission) {
		return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
	}
}
