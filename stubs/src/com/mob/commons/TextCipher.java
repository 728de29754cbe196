package com.mob.commons;

/**
 * Stand-in for the SDK's text cipher: it returns what it is given. The hidden string stays undecoded,
 * and the code runs on with it as it is.
 */
public class TextCipher {

	public static String decode(String s, int key) {
		return s;
	}
}
