/*
 * Draws a scale bar whose length and label come from refreshScaleView. The view does not follow
 * the camera itself, so that method must be called whenever the camera moves.
 */
package com.mirezo.freemeso.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mirezo.freemeso.util.DeviceUtil;

/**
 * A scale bar for the map's camera: the longest round distance (1, 2 or 5 times a power of ten
 * metres) that fits the view's width, drawn as a bar with its length written above.
 */
public class MapScaleView extends View {

    /**
     * The equator's length in metres.
     */
    private static final double EARTH_CIRCUMFERENCE = 40075016.686;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float barLength;
    private String text = "";

    public MapScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#333333"));
        paint.setStrokeWidth(DeviceUtil.dp2px(1.5f));
        paint.setTextSize(DeviceUtil.dp2px(11));
    }

    public void refreshScaleView(MapboxMap mapboxMap) {
        CameraPosition camera = mapboxMap.getCameraPosition();
        // A world of 512 * 2^zoom pixels, shrunk by the cosine of the latitude.
        double metersPerPixel = EARTH_CIRCUMFERENCE * Math.cos(Math.toRadians(camera.target.getLatitude()))
                / (512 * Math.pow(2, camera.zoom));
        // The usable width, floored at 1 pixel, times metres per pixel is the longest distance the
        // bar may show.
        double maxMeters = metersPerPixel * Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight());
        // For example, zoom 10 on the equator gives about 76.44 m per pixel; a 200-pixel width
        // allows about 15288 m, and the power of ten below that is 10000.
        double meters = Math.pow(10, Math.floor(Math.log10(maxMeters)));
        // There both 5 and 2 times 10000 exceed 15288, so 10000 m is kept, the bar is about 130.8
        // pixels long and the label reads 10 km.
        if (meters * 5 <= maxMeters) {
            meters *= 5;
        } else if (meters * 2 <= maxMeters) {
            meters *= 2;
        }
        barLength = (float) (meters / metersPerPixel);
        // From 1000 m up the label is in whole kilometres, below that in whole metres.
        text = meters >= 1000 ? Math.round(meters / 1000) + " km" : Math.round(meters) + " m";
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        // The bar sits one stroke width above the bottom padding, with end ticks half the text
        // size tall and the label written just above it.
        float bottom = getHeight() - getPaddingBottom() - paint.getStrokeWidth();
        float tick = paint.getTextSize() / 2;
        canvas.drawLine(left, bottom, left + barLength, bottom, paint);
        canvas.drawLine(left, bottom - tick, left, bottom, paint);
        canvas.drawLine(left + barLength, bottom - tick, left + barLength, bottom, paint);
        canvas.drawText(text, left + paint.getStrokeWidth() * 2, bottom - paint.getStrokeWidth() * 2, paint);
    }
}
