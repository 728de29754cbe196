package com.mob.commons;

import java.io.Closeable;

/** Stand-in for the SDK's IO helper. */
public class IoUtils {

	public static void closeQuietly(Closeable... closeables) {
		for (Closeable c : closeables) {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Throwable t) {}
		}
	}
}
