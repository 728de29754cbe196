package com.mob.tools.utils;

import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Stand-in for the SDK's environment checks (a device's answers): each gives 1 when Android shows the
 * sign, 0 when not. Android offers no reading for the kernel hook, hook package and DPI checks, so the
 * stand-in finds none there.
 */
public class EnvChecker {

	public int checkJail(Context context) {
		return Build.TAGS != null && Build.TAGS.contains("test-keys") ? 1 : 0;
	}

	public int checkKernelXposed(Context context) {
		return 0;
	}

	public int checkXposedPackage(Context context) {
		return 0;
	}

	public int checkDpi(Context context) {
		return 0;
	}

	/** An accessibility service is switched on. */
	public int checkFloatService(Context context) {
		String services = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
		return TextUtils.isEmpty(services) ? 0 : 1;
	}

	/** The app may draw over other apps. */
	public int checkFloatWindow(Context context) {
		return Build.VERSION.SDK_INT >= 23 && Settings.canDrawOverlays(context) ? 1 : 0;
	}

	/** Developer options are switched on. */
	public int checkSystemAbnormal(Context context) {
		return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0 ? 1 : 0;
	}

	public int checkDebug() {
		return Debug.isDebuggerConnected() ? 1 : 0;
	}
}
