/*
 * Extends the map view so that, while marker selection is off, a short tap becomes a map
 * coordinate handed to a listener. onTouchEvent records where a press went down. On release it
 * uses getTwoPointSpace to check that the finger stayed within 10dp, then converts the release
 * point through the projection of the map given to setTKMapboxMap. Every event still goes to the
 * parent view, so panning and zooming keep working. With a listener set, setTKMapboxMap must be
 * called before such a tap, since the projection is read from that map.
 */
package com.mirezo.freemeso.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.mirezo.freemeso.util.DeviceUtil;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.MapboxMapOptions;
import com.mapbox.mapboxsdk.maps.Projection;

public class TKMapView extends MapView {

    public TKMapView(Context context) {
        super(context);
    }

    public TKMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TKMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TKMapView(Context context, MapboxMapOptions mapboxMapOptions) {
        super(context, mapboxMapOptions);
    }

    public boolean isMarkerEnable() {
        return isMarkerEnable;
    }

    public void setMarkerEnable(boolean markerEnable) {
        isMarkerEnable = markerEnable;
    }

    private float mDownX = 0;
    private float mDownY = 0;
    private MotionEvent mDownMotionEvent;
    /**
     * Defaults to true, which skips the tap handling and never fires the listener.
     */
    private boolean isMarkerEnable = true;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isMarkerEnable) {
            // 如果是 marker 可以选择的则不走这里了
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = event.getX();
                    mDownY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    // Only a release close to its press counts as a tap; a drag ends far away and
                    // is ignored.
                    if (getTwoPointSpace(mDownX, mDownY, event.getX(), event.getY())) {
                        if (onNoSelectMarkerMapClickListener != null) {
                            Projection projection = mapboxMap.getProjection();
                            PointF pointF = new PointF(event.getX(), event.getY());
                            onNoSelectMarkerMapClickListener.onMapClick(projection.fromScreenLocation(pointF));
                        }
                    }
                    break;
            }
        }
        // Returned on both paths, so the parent alone decides whether the event is consumed.
        return super.onTouchEvent(event);
    }

    private OnNoSelectMarkerMapClickListener onNoSelectMarkerMapClickListener;

    public void setOnNoSelectMarkerMapClickListener(OnNoSelectMarkerMapClickListener onNoSelectMarkerMapClickListener) {
        this.onNoSelectMarkerMapClickListener = onNoSelectMarkerMapClickListener;
    }

    public interface OnNoSelectMarkerMapClickListener {
        void onMapClick(LatLng point);
    }

    private MapboxMap mapboxMap;

    public void setTKMapboxMap(MapboxMap map) {
        this.mapboxMap = map;
    }

    /**
     * Both axes must move strictly less than 10dp: a release 12dp to the side of the press is a
     * drag even with no vertical movement.
     */
    private boolean getTwoPointSpace(float downX, float downY, float x, float y) {
        return Math.abs(downX - x) < DeviceUtil.dp2px(10) && Math.abs(downY - y) < DeviceUtil.dp2px(10);
    }


}
