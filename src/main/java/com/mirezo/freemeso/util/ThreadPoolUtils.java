/*
 * One lazily created, process-wide object holding a scheduled pool of two threads for background
 * work and a Handler on the main looper for UI work.
 */
package com.mirezo.freemeso.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ThreadPoolUtils {

    private static ThreadPoolUtils instance;
    private final ScheduledExecutorService io = Executors.newScheduledThreadPool(2);
    private final Handler ui = new Handler(Looper.getMainLooper());

    public static synchronized ThreadPoolUtils getInstance() {
        if (instance == null) {
            instance = new ThreadPoolUtils();
        }
        return instance;
    }

    public void executeIO(Runnable runnable) {
        // With two threads, at most two tasks run at once, delayed ones included; the rest wait in
        // the pool's queue.
        io.execute(runnable);
    }

    public void executeIODelayed(Runnable runnable, long delayMs) {
        io.schedule(runnable, delayMs, TimeUnit.MILLISECONDS);
    }

    public void executeWorkInUI(Runnable runnable, long delayMs) {
        // Even a delay of 0 posts the runnable, so it runs on a later turn of the main loop, never
        // inline.
        ui.postDelayed(runnable, delayMs);
    }
}
