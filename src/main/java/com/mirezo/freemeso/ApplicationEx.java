/*
 * Holds the process-wide state: onCreate publishes this object through the static instance, starts
 * tracking live activities, sets up the image pipeline and decodes the KML point marker once.
 * Other classes reach the app through instance, so they can use it only after onCreate has run.
 * toURL builds web page addresses from the session values in ConstantValues. AppExit finishes
 * every activity in the list that the lifecycle callbacks keep. The two service methods start and
 * stop TraceRecordService.
 */
package com.mirezo.freemeso;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.mob.MobSDK;
import com.mirezo.freemeso.config.ConstantValues;
import com.mirezo.freemeso.main.tk.TraceRecordService;

import java.util.ArrayList;
import java.util.List;

public class ApplicationEx extends Application {

    /**
     * Set in onCreate and null before the platform creates the application, so static callers must
     * not run earlier.
     */
    public static ApplicationEx instance;

    /**
     * Default marker of the points read from KML files.
     */
    public Bitmap bmp;

    /**
     * Activities created and not yet destroyed, in creation order; ActivityStack fills and empties
     * it.
     */
    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Registered before any activity exists, so the list misses none of them.
        registerActivityLifecycleCallbacks(new ActivityStack());
        // Java-only image pipeline: the native libraries of Fresco are not loaded.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .build(), null, false);
        // Decoded once at start; every point that uses bmp shares this one bitmap.
        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_kml_point);
    }

    /**
     * Starts what may only start after the user accepted the privacy agreement.
     */
    public void initData() {
        // Not called from onCreate, so MobSDK stays uninitialised until some caller runs this.
        MobSDK.init(this);
    }

    /**
     * Fills the {} placeholders of a web page template in order: type 1 takes the token, the id
     * and the user id; any other type takes the token and the user id.
     */
    public String toURL(String template, int type, String id) {
        // Example: for the template a?t={}&u={}, type 0 gives a?t=<token>&u=<uid>. With type 1 the
        // second slot takes id instead, so the user id needs a third {}.
        String[] values = type == 1
                ? new String[]{ConstantValues.CURRENT_TOKEN, id, ConstantValues.CURRENT_UID}
                : new String[]{ConstantValues.CURRENT_TOKEN, ConstantValues.CURRENT_UID};
        StringBuilder url = new StringBuilder(template);
        for (String value : values) {
            // Each pass fills the leftmost remaining {}, so values go in template order. Surplus
            // values are dropped at the break, and surplus placeholders stay as written.
            int at = url.indexOf("{}");
            if (at < 0) {
                break;
            }
            // A null session value becomes an empty string instead of the text null.
            url.replace(at, at + 2, value == null ? "" : value);
        }
        return url.toString();
    }

    /**
     * Finishes every activity of the app. The process itself is left running.
     */
    public void AppExit(Context context) {
        // Loops over a copy, so the loop is unaffected if activities changes while it runs.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // Emptied at once instead of waiting for each onActivityDestroyed; those later removals
        // then find nothing.
        activities.clear();
    }

    /**
     * Starts the foreground service that records the trace while the map is in the background.
     */
    public void startRecordService() {
        // On newer platforms a service started this way must call startForeground soon after it
        // starts.
        ContextCompat.startForegroundService(this, new Intent(this, TraceRecordService.class));
    }

    public void stopRecordService() {
        stopService(new Intent(this, TraceRecordService.class));
    }

    /**
     * Keeps activities in step with the lifecycle; only creation and destruction matter, so the
     * other callbacks are empty.
     */
    private class ActivityStack implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activities.add(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
