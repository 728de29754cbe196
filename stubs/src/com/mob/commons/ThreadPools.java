package com.mob.commons;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Stand-in for the SDK's thread pools: a single worker for tasks, a cached pool for immediate work. */
public class ThreadPools {

	public static final String namePrefix = "Mob-";
	public static final Executor taskPool = Executors.newSingleThreadExecutor();
	public static final Executor immediatePool = Executors.newCachedThreadPool();
}
