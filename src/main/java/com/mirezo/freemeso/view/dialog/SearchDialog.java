/*
 * Moves a map either to a place found by a text search or to typed coordinates, then closes
 * itself. Two tab-like labels switch which input row is visible, and the start button reads that
 * visibility to choose the search path. A text search asks the server through
 * FreemesoServiceUtil.getTDTLocation and animates the camera to the first result. A coordinate
 * search parses and range-checks the two fields and jumps the camera there. Both paths move the
 * map only through the MapView given to the constructor.
 */
package com.mirezo.freemeso.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mirezo.freemeso.R;
import com.mirezo.freemeso.config.ConstantValues;
import com.mirezo.freemeso.http.callback.ServerCallBack;
import com.mirezo.freemeso.http.parser.JSONObjectParser;
import com.mirezo.freemeso.romote.FreemesoServiceUtil;
import com.mirezo.freemeso.util.CoordinateConverter;
import com.mirezo.freemeso.util.StringUtil;
import com.mirezo.freemeso.util.ToastUtil;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

public class SearchDialog extends BaseDialog {

    private SimpleDraweeView iv_user;
    private EditText et_lat;
    private EditText et_lon;
    private TextView tv_start;
    private TextView et_label;
    private TextView et_location;
    private LinearLayout ll_location;
    private EditText et_search_label;
    private LinearLayout ll_label;
    /**
     * Set only by the two-argument constructor. The theme constructor leaves it null, and then
     * neither search moves the map or closes the dialog.
     */
    private MapView mapView;


    public SearchDialog(Context context, MapView mapView) {
        super(context);
        this.mapView = mapView;
    }

    public SearchDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public int getContentId() {
        return R.layout.dialog_search;
    }

    @Override
    public void initView() {
        iv_user = (SimpleDraweeView) findViewById(R.id.iv_user);
        et_lat = (EditText) findViewById(R.id.et_lat);
        et_lon = (EditText) findViewById(R.id.et_lon);
        tv_start = (TextView) findViewById(R.id.tv_start);
        et_label = (TextView) findViewById(R.id.et_label);
        et_location = (TextView) findViewById(R.id.et_location);
        ll_location = (LinearLayout) findViewById(R.id.ll_location);
        et_search_label = (EditText) findViewById(R.id.et_search_label);
        ll_label = (LinearLayout) findViewById(R.id.ll_label);

        // Selecting the label tab swaps the two text colors and shows the label row; the location
        // tab below does the mirror image. Only ll_label's visibility is read later, so it alone
        // decides which mode is active.
        et_label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_label.setTextColor(0xFF020433);
                et_location.setTextColor(0xFF0F73EE);
                ll_location.setVisibility(View.GONE);
                ll_label.setVisibility(View.VISIBLE);
            }
        });
        et_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_location.setTextColor(0xFF020433);
                et_label.setTextColor(0xFF0F73EE);
                ll_location.setVisibility(View.VISIBLE);
                ll_label.setVisibility(View.GONE);
            }
        });
        // A tap outside cancels this dialog, unlike the remind and tip dialogs.
        setCanceledOnTouchOutside(true);
        tv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ll_label.getVisibility() == View.VISIBLE){
                    String label = et_search_label.getText().toString();
                    // When StringUtil.isNull reports the label empty, only a toast is shown and no
                    // request is sent.
                    if(StringUtil.isNull(label)){
                        ToastUtil.showToast("请输入文字");
                    }else {
                        // The ServerCallBack is built with mContext cast to Activity, so this
                        // dialog must be created with an Activity context or the cast throws.
                        // super.onSuccess runs first. The response is then checked level by level:
                        // a missing data field, an empty array, or a first entry without both lat
                        // and lnt keys each end in the same not-found toast.
                        FreemesoServiceUtil.getTDTLocation(mContext.get(), label, new ServerCallBack<JSONObject>(((Activity) mContext.get()), new JSONObjectParser()) {
                            @Override
                            public void onSuccess(int code, JSONObject jsonObject) {
                                super.onSuccess(code, jsonObject);
                                if (jsonObject != null && jsonObject.get("data") != null) {
                                    JSONArray data = JSON.parseArray(jsonObject.get("data").toString());
                                    if (data != null && data.size() > 0) {
                                        // Only the first match is used; any further results in the
                                        // array are ignored.
                                        JSONObject dataJson = JSON.parseObject(data.get(0).toString());
                                        if (dataJson != null && dataJson.get("lat") != null && dataJson.get("lnt") != null) {
                                            if (mapView != null) {
                                                // The camera move and the dismiss both happen inside
                                                // onMapReady, so the dialog closes only once the map
                                                // is available. If mapView is null, the dialog stays
                                                // open and no toast appears.
                                                mapView.getMapAsync(new OnMapReadyCallback() {
                                                    @Override
                                                    public void onMapReady(MapboxMap mapboxMap) {
                                                        LatLng latLng = null;
                                                        // The result is used as given when the app's current
                                                        // coordinate type is GPS. Otherwise it is converted
                                                        // with CoordinateConverter.WGS2GCjPoint first.
                                                        if(ConstantValues.CURRENT_COORD_TYPE == ConstantValues.MAP_COORD_TYPE_GPS){
                                                            latLng  = new LatLng(Double.parseDouble(dataJson.get("lat").toString()),Double.parseDouble(dataJson.get("lnt").toString()));
                                                        }else {
                                                            latLng  = CoordinateConverter.WGS2GCjPoint(new LatLng(Double.parseDouble(dataJson.get("lat").toString()),Double.parseDouble(dataJson.get("lnt").toString())));
                                                        }
                                                        // Animates over 1500 ms and never zooms out, because
                                                        // the zoom is the larger of 12 and the current zoom.
                                                        // A map at zoom 8 goes to 12, while one at 15 stays
                                                        // at 15.
                                                        mapboxMap.animateCamera(CameraUpdateFactory
                                                                .newCameraPosition(new CameraPosition.Builder()
                                                                        .target(latLng )
                                                                        .zoom(12 > mapboxMap
                                                                                .getCameraPosition().zoom ?12 :mapboxMap
                                                                                .getCameraPosition().zoom)
                                                                        .build()), 1500);
                                                        SearchDialog.this.dismiss();
                                                    }
                                                });
                                            }
                                        }else {
                                            ToastUtil.showToast("没有找到");
                                        }
                                    } else {
                                        ToastUtil.showToast("没有找到");
                                    }
                                }else {
                                    ToastUtil.showToast("没有找到");
                                }
                            }
                        });

                    }


                }else {
                    // If either field is empty, a toast is shown and parsing never starts.
                    if(StringUtil.isNull(et_lat.getText().toString()) || StringUtil.isNull(et_lon.getText().toString())){
                        ToastUtil.showToast("请输入完整信息");
                    }else {
                        double lat;
                        double lon;
                        try {
                            lat = Double.parseDouble(et_lat.getText().toString());
                            lon = Double.parseDouble(et_lon.getText().toString());
                        } catch (NumberFormatException e) {
                            ToastUtil.showToast("输入信息有误");
                            return;
                        }
                        // A text that is no number, a latitude outside -90..90 or a longitude
                        // outside -180..180 shows a toast and keeps the dialog open.
                        if(lat > 90 || lat < -90 ||lon > 180 || lon < -180){
                            ToastUtil.showToast("输入信息有误");
                        }else {
                            if (mapView != null) {
                                mapView.getMapAsync(new OnMapReadyCallback() {
                                    @Override
                                    public void onMapReady(MapboxMap mapboxMap) {
                                        // Unlike the text search, this path sets only the target,
                                        // with no zoom step, and jumps there without animation.
                                        CameraPosition position = new CameraPosition.Builder()
                                                .target(new LatLng(lat, lon)) // Sets the new camera position
                                                .build(); // Creates a CameraPosition from the builder
                                        mapboxMap.setCameraPosition(position);
                                        dismiss();
                                    }
                                });
                            }
                        }
                    }
                }


            }
        });
    }
}
