package com.mob.commons;

/** Stand-in for the SDK's cache file names. */
public class CacheNames {

	public static final String SCREEN_BATTERY = "mob_screen_battery";
	public static final String DEVICE_STATS = "mob_device_stats";
}
