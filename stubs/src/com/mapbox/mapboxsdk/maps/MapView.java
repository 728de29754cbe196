/*
 * Stand-in for the Mapbox Maps SDK 6.x (native renderer, not usable here): MapView is a plain
 * FrameLayout that draws no map. It owns one MapboxMap, which becomes ready on the main looper after
 * onCreate; getMapAsync hands it over then (at once when it is already ready). Touches act on the map:
 * a drag pans the camera, a tap calls the marker or map click listeners, and a press held for the
 * long-press timeout calls the long-click listeners when it is released.
 */
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    private final MapboxMap mapboxMap;
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private boolean ready;
    private boolean destroyed;

    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, (AttributeSet) null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mapboxMap = new MapboxMap(this);
    }

    /**
     * The options are ignored here, while the SDK's MapView applies them to the map it creates.
     */
    public MapView(Context context, MapboxMapOptions options) {
        this(context, (AttributeSet) null);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (ready) {
            callback.onMapReady(mapboxMap);
        } else {
            pendingCallbacks.add(callback);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || ready) {
                    return;
                }
                ready = true;
                List<OnMapReadyCallback> callbacks = new ArrayList<>(pendingCallbacks);
                pendingCallbacks.clear();
                for (OnMapReadyCallback callback : callbacks) {
                    callback.onMapReady(mapboxMap);
                }
            }
        });
    }

    /**
     * These lifecycle calls do nothing in this stub, while the SDK's MapView needs them to start,
     * pause and stop its native map.
     */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        destroyed = true;
        pendingCallbacks.clear();
    }

    /**
     * Nothing is saved here, while the SDK's MapView stores the camera position in the bundle so
     * that it can be restored.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!ready) {
            return super.onTouchEvent(event);
        }
        // Only a single pointer is followed, so a two-finger pinch neither zooms nor rotates the
        // camera as the SDK's gestures would.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                drag(event);
                break;
            case MotionEvent.ACTION_UP:
                drag(event);
                if (!dragging) {
                    PointF point = new PointF(event.getX(), event.getY());
                    if (event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout()) {
                        mapboxMap.onLongPress(point);
                    } else {
                        mapboxMap.onTap(point);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Pans the map once the finger has moved past the touch slop. */
    private void drag(MotionEvent event) {
        if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY)
                > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            dragging = true;
        }
        if (dragging) {
            mapboxMap.scrollBy(event.getX() - lastX, event.getY() - lastY);
            lastX = event.getX();
            lastY = event.getY();
        }
    }
}
