package com.mob.tools.utils;

/** Stand-in for the SDK's result callback. */
public interface ResultCallback<T> {

	void onResult(T result);
}
