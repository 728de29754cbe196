package com.mob.commons;

import com.mob.MobSDK;

/** Stand-in for the SDK's state: it is ready once MobSDK.init has given it a context. */
public class SdkState {

	public static boolean isReady() {
		return MobSDK.getContext() != null;
	}
}
