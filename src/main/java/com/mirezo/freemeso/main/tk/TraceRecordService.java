/*
 * Keeps recording a trace while the app's map is not in front. onCreate posts the foreground
 * notification and makes this service the back listener of the shared location client.
 * onLocationChanged then filters each fix against ConstantValues.lastLoc, adds the step to
 * ConstantValues.currentMiles and inserts a TraceModel row. Because those statics are shared with
 * the map screen, the mileage and last point carry on across the switch. onDestroy removes the
 * listener so no fixes arrive after the service ends.
 */
package com.mirezo.freemeso.main.tk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mirezo.freemeso.R;
import com.mirezo.freemeso.config.ConstantValues;
import com.mirezo.freemeso.db.TraceModel;
import com.mirezo.freemeso.util.LocationUtil;
import com.mirezo.freemeso.util.NoiseFilterUtil;
import com.mirezo.freemeso.util.SPLightweightDBUtil;
import com.mirezo.freemeso.util.StringUtil;

/**
 * Runs in the foreground while a project records its trace. While the map is in the background
 * and tracing (ConstantValues.NEED_RECORD_TRACE, set by the map's onPause), it stores each fix as
 * a TraceModel row and adds its distance, as the map does in the foreground; the map rebuilds its
 * line from these rows when it comes back.
 */
public class TraceRecordService extends Service implements AMapLocationListener {

    /**
     * Notification channel id; it is also the id used by the notification built in onCreate.
     */
    private static final String CHANNEL = "trace";
    /**
     * The map's interval between fixes, which the noise filter allows for.
     */
    private static final int SCAN_SPAN = 2500;

    @Override
    public void onCreate() {
        super.onCreate();
        // The channel is created before startForeground because newer Android requires a
        // notification's channel to exist.
        NotificationManagerCompat.from(this).createNotificationChannel(new NotificationChannelCompat.Builder(
                CHANNEL, NotificationManagerCompat.IMPORTANCE_LOW).setName(getString(R.string.str_trace_record_channel)).build());
        // Foreground id 1 ties the service to its ongoing notification, which stopForeground(true)
        // removes.
        startForeground(1, new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.str_trace_record_running))
                .build());
        // Fixes arrive through the back listener, in addition to whatever the map screen
        // registers.
        LocationUtil.getInstance().setBackLocationListener(this);
        LocationUtil.getInstance().startLocation();
    }

    @Override
    public void onDestroy() {
        // Cleared before teardown so the shared location client stops calling this service.
        LocationUtil.getInstance().setBackLocationListener(null);
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // While the flag is off, fixes are ignored and the shared statics stay untouched.
        if (!ConstantValues.NEED_RECORD_TRACE || location == null) {
            return;
        }
        // The first fix has no earlier point, so it is stored without adding any distance.
        if (ConstantValues.lastLoc != null) {
            // A null from the filter rejects the fix; lastLoc stays the same, so the next fix is
            // measured from the last accepted point.
            if (NoiseFilterUtil.filterNoise(new LatLng(ConstantValues.lastLoc.getLatitude(), ConstantValues.lastLoc.getLongitude()), location, SCAN_SPAN) == null) {
                return;
            }
            // The distance is in metres. The amap LatLng type is named in full because the Mapbox
            // LatLng is imported.
            double distance = AMapUtils.calculateLineDistance(new com.amap.api.maps.model.LatLng(location.getLatitude(), location.getLongitude()),
                    new com.amap.api.maps.model.LatLng(ConstantValues.lastLoc.getLatitude(), ConstantValues.lastLoc.getLongitude()));
            // Drops jitter: e.g. a 0.5 m step with 150 m accuracy is skipped, but a 0.5 m step
            // with 10 m accuracy is still recorded.
            if (distance < 1 && location.getAccuracy() > 100) {
                return;
            }
            ConstantValues.currentMiles += distance;
        }
        // An accepted fix becomes the reference point for the next step.
        ConstantValues.lastLoc = location;
        TraceModel trace = new TraceModel();
        trace.setLat(location.getLatitude());
        trace.setLon(location.getLongitude());
        trace.setAlt(location.getAltitude());
        // If the uid was lost from memory, it is reloaded from preferences so rows still carry an
        // owner.
        if (StringUtil.isNull(ConstantValues.CURRENT_UID)) {
            ConstantValues.CURRENT_UID = SPLightweightDBUtil.getInstance().getStringData("uid", null);
        }
        trace.setUid(ConstantValues.CURRENT_UID);
        // The row is tied to the trace currently being recorded.
        trace.setPhase_id(ConstantValues.CURRENT_TRACE_ID);
        TraceModel.insert(trace);
    }
}
