package com.mob.commons;

/**
 * Stand-in for one of the SDK's string decoders: it returns what it is given. The collectors' hidden
 * strings stay undecoded, and the code runs on with them as they are.
 */
public class StringDecoder {

	public static String decode(String s) {
		return s;
	}
}
