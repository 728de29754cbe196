/*
 * Checks that the application asks to start TraceRecordService. It also checks that GPS fixes,
 * sent through Robolectric's shadow LocationManager, are stored as TraceModel rows only while
 * LocationUtil is in background mode and NEED_RECORD_TRACE is set. All fixes share one advancing
 * fake clock.
 */
package com.mirezo.freemeso.main.tk;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.mirezo.freemeso.ApplicationEx;
import com.mirezo.freemeso.config.ConstantValues;
import com.mirezo.freemeso.db.TraceModel;
import com.mirezo.freemeso.util.LocationUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TraceRecordServiceTest {

    /**
     * Fake elapsed-realtime clock in seconds, shared by every fix in the test.
     */
    private static long seconds;

    private static void fix(double lat) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(116.3);
        location.setAccuracy(5);
        // Robolectric delivers a fix only once the request's 2 s interval has passed.
        seconds += 3;
        // Converted to nanoseconds, e.g. the second fix gets 6 s, or 6,000,000,000 ns.
        location.setElapsedRealtimeNanos(seconds * 1_000_000_000L);
        LocationManager manager = (LocationManager) ApplicationEx.instance.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        // Runs the listener callbacks posted to the main looper before returning.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void storesFixesOnlyWhileTheMapIsAwayAndTracing() {
        Application app = ApplicationEx.instance;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ApplicationEx.instance.startRecordService();
        // Robolectric only records the start request, so the service is built and created
        // separately below.
        assertEquals(TraceRecordService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A fresh random project id means the stored-row count counts only this test's fixes.
        ConstantValues.CURRENT_PROJECT_ID = UUID.randomUUID().toString();
        ConstantValues.lastLoc = null;
        ConstantValues.currentMiles = 0;
        ServiceController<TraceRecordService> service = Robolectric.buildService(TraceRecordService.class).create();
        // Not stored, because background mode is still off.
        fix(39.9);
        LocationUtil.getInstance().OpenOnBack(true);
        // Background mode is on but tracing is off, so this fix is also not stored.
        fix(39.9001);
        ConstantValues.NEED_RECORD_TRACE = true;
        fix(39.9002);
        fix(39.9003);
        ConstantValues.NEED_RECORD_TRACE = false;
        LocationUtil.getInstance().OpenOnBack(false);
        service.destroy();

        // Only the fixes at 39.9002 and 39.9003 came in with both flags set.
        assertEquals(2, TraceModel.quearyAllCount(ConstantValues.CURRENT_PROJECT_ID));
        // Equals one step of 0.0001° latitude, about 11.1 m, so only one of the three steps
        // between fixes was added.
        assertEquals(11.1, ConstantValues.currentMiles, 0.1);
    }
}
