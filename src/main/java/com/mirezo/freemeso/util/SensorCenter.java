/*
 * Computes a compass heading. It keeps the latest accelerometer and magnetometer readings, and on
 * every event from either sensor it builds a rotation matrix from both and passes the azimuth to
 * the listener. init must run before registerOrientationListener, which sets the listener and
 * subscribes to both sensors. unregister stops both sensors and drops the listener.
 */
package com.mirezo.freemeso.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Compass heading from the accelerometer and the magnetometer.
 */
public class SensorCenter implements SensorEventListener {

    public interface IListener {
        /**
         * @param azimuth degrees from north, -180 to 180, positive towards east
         */
        void onCall(float azimuth);
    }

    private SensorManager sensorManager;
    private IListener listener;
    private float[] gravity;
    private float[] geomagnetic;

    public void init(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void registerOrientationListener(IListener listener) {
        this.listener = listener;
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
    }

    public void unregister() {
        sensorManager.unregisterListener(this);
        listener = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The framework may reuse the values array for later events, so a copy is kept.
            gravity = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = event.values.clone();
        }
        float[] rotation = new float[9];
        // Nothing is reported until both sensors have delivered a reading, or while
        // getRotationMatrix fails.
        if (listener != null && gravity != null && geomagnetic != null
                && SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            float[] orientation = SensorManager.getOrientation(rotation, new float[3]);
            // The first element from getOrientation is the azimuth in radians.
            listener.onCall((float) Math.toDegrees(orientation[0]));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
