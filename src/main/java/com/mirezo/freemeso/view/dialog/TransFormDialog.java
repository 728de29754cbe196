/*
 * Displays a coordinate transformation as text: the GPS longitude and latitude, the target
 * system's name, the transformed longitude and latitude, and the dx and dy values. All seven
 * strings come from the long constructor and are shown unchanged, with no parsing or formatting.
 */
package com.mirezo.freemeso.view.dialog;

import android.content.Context;
import android.widget.TextView;

import com.mirezo.freemeso.R;

public class TransFormDialog extends BaseDialog {

    private TextView tv_gps_lon;
    private TextView tv_gps_lat;
    private TextView tv_transform_name;
    private TextView tv_transform_lon;
    private TextView tv_transform_lat;
    private TextView tv_dx;
    private TextView tv_dy;

    private String gpsLon;
    private String gpsLat;
    private String transformName;
    private String transformLon;
    private String transformLat;
    private String dx;
    private String dy;

    /**
     * Both point pairs take longitude before latitude. Swapping the arguments would put each value
     * in the wrong row.
     */
    public TransFormDialog(Context context, String gpsLon, String gpsLat, String transformName, String transformLon, String transformLat, String dx, String dy) {
        super(context);
        this.gpsLat = gpsLat;
        this.gpsLon = gpsLon;
        this.transformName = transformName;
        this.transformLon = transformLon;
        this.transformLat = transformLat;
        this.dx = dx;
        this.dy = dy;
    }


    /**
     * Leaves all seven strings null, so initView gives every text view no value.
     */
    public TransFormDialog(Context context, int themeResId) {
        super(context,themeResId);
    }

    @Override
    public void initView() {
        setCanceledOnTouchOutside(true);
        tv_gps_lon = (TextView) findViewById(R.id.tv_gps_lon);
        tv_gps_lat = (TextView) findViewById(R.id.tv_gps_lat);
        tv_transform_name = (TextView) findViewById(R.id.tv_transform_name);
        tv_transform_lon = (TextView) findViewById(R.id.tv_transform_lon);
        tv_transform_lat = (TextView) findViewById(R.id.tv_transform_lat);
        tv_dx = (TextView) findViewById(R.id.tv_dx);
        tv_dy = (TextView) findViewById(R.id.tv_dy);

        tv_gps_lon.setText(gpsLon);
        tv_gps_lat.setText(gpsLat);
        tv_transform_name.setText(transformName);
        tv_transform_lon.setText(transformLon);
        tv_transform_lat.setText(transformLat);
        // dx and dy are shown exactly as passed; any units or rounding are up to the caller.
        tv_dx.setText(dx);
        tv_dy.setText(dy);
    }

    @Override
    public int getContentId() {
        return R.layout.dialog_transform;
    }
}
