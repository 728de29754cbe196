/*
 * Keeps one shared instance that registers for GPS updates on the main looper, stores each fix as
 * the current location and forwards it to the listeners. startLocation needs the location
 * permission to have been granted. The listeners may be set at any time, because each fix reads
 * them as it arrives. OpenOnBack switches forwarding to the background listener on and off, and
 * moveToCurrentLocation and bearing help the map use the stored fix.
 */
package com.mirezo.freemeso.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mirezo.freemeso.ApplicationEx;
import com.mirezo.freemeso.config.ConstantValues;

/**
 * The app's one source of WGS-84 location fixes: GPS fixes from LocationManager, each wrapped as
 * an AMapLocation and handed to the map's listener on the main thread. While the map is in the
 * background (OpenOnBack(true)) each fix also goes to the background listener, the trace-recording
 * service.
 */
public class LocationUtil implements LocationListener {

    /**
     * Milliseconds between two fixes.
     */
    private static final long INTERVAL = 2000;
    /**
     * Created lazily by getInstance and held in a static field.
     */
    private static LocationUtil instance;

    private AMapLocationListener mAMapLocationListener;
    private AMapLocationListener backLocationListener;
    private AMapLocation mCurrentLocation;
    /**
     * 0 not started, 1 locating, 2 located.
     */
    private int locationStatus;
    /**
     * Only OpenOnBack changes this flag; onLocationChanged reads it to decide whether the
     * background listener hears the fix.
     */
    private boolean onBack;

    public static synchronized LocationUtil getInstance() {
        if (instance == null) {
            instance = new LocationUtil();
        }
        return instance;
    }

    /**
     * Starts continuous positioning once; later calls do nothing. Without the location
     * permission nothing starts, and a later call tries again.
     */
    public void startLocation() {
        // The status only moves forward: from 0 to 1 on a successful request, and from 1 to 2 on
        // the first fix. One registration therefore serves every later caller.
        if (locationStatus != 0) {
            return;
        }
        LocationManager manager = (LocationManager) ApplicationEx.instance.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Updates arrive at most every INTERVAL ms with no distance threshold and are
            // delivered on the main looper, so listeners run on the UI thread.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, INTERVAL, 0, this, Looper.getMainLooper());
            locationStatus = 1;
        } catch (SecurityException e) {
            // not granted yet: the status stays 0
        }
    }

    public void setmAMapLocationListener(AMapLocationListener listener) {
        mAMapLocationListener = listener;
    }

    /**
     * The listener that gets fixes while the map is in the background, or null.
     */
    public void setBackLocationListener(AMapLocationListener listener) {
        backLocationListener = listener;
    }

    /**
     * The last fix, or null before the first one. The same object is shared with its listeners.
     */
    public AMapLocation getmCurrentLocation() {
        return mCurrentLocation;
    }

    public int getLocationStatus() {
        return locationStatus;
    }

    /**
     * true when the map goes to the background, false when it comes back.
     */
    public void OpenOnBack(boolean onBack) {
        this.onBack = onBack;
    }

    /**
     * Moves the camera to the last fix, shifted to GCJ-02 outside the GPS map mode.
     */
    public void moveToCurrentLocation(Context context, MapView mapView) {
        if (mCurrentLocation == null) {
            return;
        }
        LatLng wgs = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
        // CURRENT_COORD_TYPE is read at call time, and GCJ-02 is used unless the map is in GPS
        // mode.
        final LatLng target = ConstantValues.CURRENT_COORD_TYPE == ConstantValues.MAP_COORD_TYPE_GPS ? wgs : CoordinateConverter.WGS2GCjPoint(wgs);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap map) {
                // Only the camera target is set, and the move is animated over 500 ms.
                map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(target).build()), 500);
            }
        });
    }

    /**
     * Initial bearing in degrees (0 to 360, clockwise from north) from point 1 to point 2.
     */
    public static double bearing(double lat1, double lon1, double lat2, double lon2) {
        double phi1 = Math.toRadians(lat1);
        double phi2 = Math.toRadians(lat2);
        double dLon = Math.toRadians(lon2 - lon1);
        // This is the great-circle forward azimuth: from (0°, 0°) to (0°, 1°), y is sin 1° and x
        // is 0, so atan2 gives 90°, due east.
        double y = Math.sin(dLon) * Math.cos(phi2);
        double x = Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(dLon);
        // Adding 360 before the modulo maps atan2's range of -180 to 180 onto 0 to 360, so -90
        // becomes 270.
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    @Override
    public void onLocationChanged(Location location) {
        AMapLocation fix = new AMapLocation(location);
        Bundle extras = location.getExtras();
        // The satellite count comes from the provider's extras key "satellites", and is 0 when
        // there are no extras.
        fix.setSatellites(extras == null ? 0 : extras.getInt("satellites"));
        // The fix is stored before the listeners run, so a listener that calls getmCurrentLocation
        // sees this fix.
        mCurrentLocation = fix;
        locationStatus = 2;
        if (mAMapLocationListener != null) {
            mAMapLocationListener.onLocationChanged(fix);
        }
        // The map listener gets every fix, and the background listener gets fixes only while
        // onBack is true.
        if (onBack && backLocationListener != null) {
            backLocationListener.onLocationChanged(fix);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
