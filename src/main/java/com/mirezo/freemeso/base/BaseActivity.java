/*
 * Gives every activity a shared main-thread handler, a context field and a helper that opens the
 * next screen and closes the current one.
 */
package com.mirezo.freemeso.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

/**
 * Parent of the app's activities. It installs no content, so subclasses may still request window
 * features after super.onCreate.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Posts work from background threads to the main thread.
     */
    protected static final Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * Points at the activity itself; null until onCreate has run.
     */
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    protected void startActivityAndFinish(Intent intent) {
        // The next activity is started before this one finishes.
        startActivity(intent);
        finish();
    }
}
