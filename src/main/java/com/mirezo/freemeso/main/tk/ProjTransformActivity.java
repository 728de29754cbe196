/*
 * Lets the user enter a longitude and latitude as decimal degrees, degrees and minutes, or
 * degrees, minutes and seconds, then choose one of three target coordinate systems and a 3- or
 * 6-degree zone width. Pressing convert projects the point through Proj4Transform and shows the
 * result in a TransFormDialog. The int fields mode, transform_mode and dai hold these choices.
 * setMode, setTransformMode and setDaiMode update them together with the highlighted buttons, and
 * onClick reads them at conversion time. The two nested InputFilter classes, swapped in by setMode
 * for each format, limit what can be typed into the coordinate fields.
 */
package com.mirezo.freemeso.main.tk;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.mirezo.freemeso.R;
import com.mirezo.freemeso.base.BaseActivity;
import com.mirezo.freemeso.bean.Point;
import com.mirezo.freemeso.util.LocationUtil;
import com.mirezo.freemeso.util.Proj4Transform;
import com.mirezo.freemeso.util.StringUtil;
import com.mirezo.freemeso.util.ToastUtil;
import com.mirezo.freemeso.util.Utilities;
import com.mirezo.freemeso.view.dialog.TransFormDialog;
import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * 投影转换
 */
public class ProjTransformActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title;

    /**
     * Zone-width choices stored in dai; DAI hides the zone selector, while DAI_3 and DAI_6 select
     * the 3-degree and 6-degree zone formulas used in onClick.
     */
    private static final int DAI = 0;
    private static final int DAI_3 = 1;
    private static final int DAI_6 = 2;

    /**
     * Input-format choices stored in mode, deciding which fields are shown and how onClick
     * combines them into decimal degrees.
     */
    private static final int DDD_MODE = 0;
    private static final int DMM_MODE = 1;
    private static final int DMS_MODE = 2;

    /**
     * Target coordinate system choices stored in transform_mode; each selects a different
     * Proj4Transform call and dialog label in onClick.
     */
    private static final int BJ_54_MODE = 0;
    private static final int XA_80_MODE = 1;
    private static final int GPS_2000_MODE = 2;

    private int mode = 0;//输入模式
    private int transform_mode = 0;//坐标系
    /**
     * Every setTransformMode call resets this to DAI_3, so switching coordinate system always
     * starts from the 3-degree zone.
     */
    private int dai = DAI_3;//带号

    private ImageView iv_back;
    private TextView tv_delete, tv_my_location,tv_sure;

    private TextView tv_ddd, tv_dmm, tv_dms;
    private TextView tv_lon_d, tv_lon_m, tv_lon_s;
    private TextView tv_lat_d, tv_lat_m, tv_lat_s;
    private TextView tv_bj_54, tv_xa_80, tv_2000;

    private TextView tv_dai, tv_dai_3, tv_dai_6;

    private EditText et_lon_d, et_lon_m, et_lon_s;
    private EditText et_lat_d, et_lat_m;
    private TextView et_lat_s;

    /**
     * Optional integer offsets added to the projected X and Y before display; an empty field
     * counts as 0.
     */
    private EditText rt_dx, rt_dy;

    /**
     * Segmented-button containers whose rounded stroke background is reapplied after each
     * selection change.
     */
    private LinearLayout ll_mode;
    private LinearLayout ll_trans_mode;

    private LinearLayout ll_dai;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_projtransform);
        // All views must be looked up before any click can arrive, because every handler uses the
        // fields that initView fills.
        initView();
    }

    /**
     * Finds the views, wires the click listeners, then applies the default state: decimal-degree
     * input and the first coordinate system, which also selects the 3-degree zone.
     */
    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        tv_delete = findViewById(R.id.tv_delete);
        tv_my_location = findViewById(R.id.tv_my_location);
        tv_ddd = findViewById(R.id.tv_ddd);
        tv_dmm = findViewById(R.id.tv_dmm);
        tv_dms = findViewById(R.id.tv_dms);
        et_lon_d = findViewById(R.id.et_lon_d);
        tv_lon_d = findViewById(R.id.tv_lon_d);
        et_lon_m = findViewById(R.id.et_lon_m);
        tv_lon_m = findViewById(R.id.tv_lon_m);
        et_lon_s = findViewById(R.id.et_lon_s);
        tv_lon_s = findViewById(R.id.tv_lon_s);
        et_lat_d = findViewById(R.id.et_lat_d);
        tv_lat_d = findViewById(R.id.tv_lat_d);
        et_lat_m = findViewById(R.id.et_lat_m);
        tv_lat_m = findViewById(R.id.tv_lat_m);
        et_lat_s = findViewById(R.id.et_lat_s);
        tv_lat_s = findViewById(R.id.tv_lat_s);
        tv_bj_54 = findViewById(R.id.tv_bj_54);
        tv_xa_80 = findViewById(R.id.tv_xa_80);
        tv_2000 = findViewById(R.id.tv_2000);
        tv_sure = findViewById(R.id.tv_sure);
        ll_dai = findViewById(R.id.ll_dai);
        tv_dai = findViewById(R.id.tv_dai);
        tv_dai_3 = findViewById(R.id.tv_dai_3);
        tv_dai_6 = findViewById(R.id.tv_dai_6);

        tv_dai_3.setOnClickListener(this);
        tv_dai_6.setOnClickListener(this);
        tv_ddd.setOnClickListener(this);//度
        tv_dmm.setOnClickListener(this);//度分
        tv_dms.setOnClickListener(this);//度分秒
        tv_bj_54.setOnClickListener(this);
        tv_xa_80.setOnClickListener(this);
        tv_2000.setOnClickListener(this);

        tv_sure.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_my_location.setOnClickListener(this);

        // These two containers must be found before setMode and setTransformMode run, because both
        // methods set their backgrounds and would hit null otherwise.
        ll_mode = findViewById(R.id.ll_mode);
        ll_trans_mode = findViewById(R.id.ll_trans_mode);
        setMode(DDD_MODE);
        setTransformMode(BJ_54_MODE);

        rt_dx = findViewById(R.id.rt_dx);
        rt_dx.setOnClickListener(this);
        rt_dy = findViewById(R.id.rt_dy);
        rt_dy.setOnClickListener(this);
    }

    /**
     * 设置带号
     */
    private void setDaiMode(int mode) {
        // The selected button gets white text on a blue left or right rounded drawable; the other
        // gets blue text on a transparent background ("#00ffffff").
        dai = mode;
        switch (mode) {
            case DAI:
                // DAI hides both the zone label and the selector, leaving the 3/6 buttons
                // untouched.
                tv_dai.setVisibility(View.GONE);
                ll_dai.setVisibility(View.GONE);
                break;
            case DAI_3:
                tv_dai.setVisibility(View.VISIBLE);
                ll_dai.setVisibility(View.VISIBLE);
                tv_dai_3.setTextColor(Color.parseColor("#ffffff"));
                tv_dai_3.setBackgroundResource(R.drawable.bg_blue_left_6r);
                tv_dai_6.setTextColor(Color.parseColor("#0F73EE"));
                tv_dai_6.setBackgroundColor(Color.parseColor("#00ffffff"));
                break;
            case DAI_6:
                tv_dai.setVisibility(View.VISIBLE);
                ll_dai.setVisibility(View.VISIBLE);
                tv_dai_3.setTextColor(Color.parseColor("#0F73EE"));
                tv_dai_3.setBackgroundColor(Color.parseColor("#00ffffff"));
                tv_dai_6.setTextColor(Color.parseColor("#ffffff"));
                tv_dai_6.setBackgroundResource(R.drawable.bg_blue_right_6r);
                break;
            default:
                break;
        }
        // The zone buttons sit beside the coordinate-system buttons, so the coordinate-system
        // container's stroke is redrawn here too.
        ll_trans_mode.setBackgroundResource(R.drawable.bg_blue_stroke_6r);
    }

    /**
     * 设置输入模式
     */
    private void setMode(int mode) {
        // The value is stored first so that onClick and the location button read the new format
        // even while the fields are being reset below.
        this.mode = mode;
        // All six fields are cleared before the new filters go on, so text typed in one format is
        // never read back as another (for example 39.5 degrees read as 39 degrees and 5 minutes).
        et_lat_d.setText("");
        et_lat_m.setText("");
        et_lat_s.setText("");
        et_lon_d.setText("");
        et_lon_m.setText("");
        et_lon_s.setText("");
        switch (mode) {
            case DDD_MODE:
                tv_ddd.setTextColor(Color.parseColor("#ffffff"));
                tv_ddd.setBackgroundResource(R.drawable.bg_blue_left_6r);
                tv_dmm.setTextColor(Color.parseColor("#0F73EE"));
                tv_dmm.setBackgroundColor(Color.parseColor("#00ffffff"));
                tv_dms.setTextColor(Color.parseColor("#0F73EE"));
                tv_dms.setBackgroundColor(Color.parseColor("#00ffffff"));
                // Decimal degrees need a decimal keyboard. The float filter caps longitude just
                // under 180 and latitude just under 90, so the whole-degree value 180 cannot be
                // entered here.
                et_lon_d.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                et_lon_d.setFilters(new InputFilter[]{new InputFilterFloatMinMax("0", "179.999999999")});
                et_lon_m.setVisibility(View.GONE);
                tv_lon_m.setVisibility(View.GONE);
                et_lon_s.setVisibility(View.GONE);
                tv_lon_s.setVisibility(View.GONE);
                et_lat_d.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                et_lat_d.setFilters(new InputFilter[]{new InputFilterFloatMinMax("0", "89.999999999")});
                et_lat_m.setVisibility(View.GONE);
                tv_lat_m.setVisibility(View.GONE);
                et_lat_s.setVisibility(View.GONE);
                tv_lat_s.setVisibility(View.GONE);
                break;
            case DMM_MODE:
                tv_ddd.setTextColor(Color.parseColor("#0F73EE"));
                tv_ddd.setBackgroundColor(Color.parseColor("#00ffffff"));
                tv_dmm.setTextColor(Color.parseColor("#ffffff"));
                tv_dmm.setBackgroundColor(Color.parseColor("#0F73EE"));
                tv_dms.setTextColor(Color.parseColor("#0F73EE"));
                tv_dms.setBackgroundColor(Color.parseColor("#00ffffff"));
                // Degrees become whole numbers between 0 and 180 or 0 and 90, while minutes keep
                // decimals below 60; the seconds fields are hidden and ignored.
                et_lon_d.setFilters(new InputFilter[]{new InputFilterMinMax("0", "180")});
                et_lat_d.setFilters(new InputFilter[]{new InputFilterMinMax("0", "90")});
                et_lon_m.setFilters(new InputFilter[]{new InputFilterFloatMinMax("0", "59.999999999")});
                et_lat_m.setFilters(new InputFilter[]{new InputFilterFloatMinMax("0", "59.999999999")});
                et_lon_m.setVisibility(View.VISIBLE);
                tv_lon_m.setVisibility(View.VISIBLE);
                et_lon_s.setVisibility(View.GONE);
                tv_lon_s.setVisibility(View.GONE);
                et_lon_d.setInputType(InputType.TYPE_CLASS_NUMBER);
                et_lon_m.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                et_lat_m.setVisibility(View.VISIBLE);
                tv_lat_m.setVisibility(View.VISIBLE);
                et_lat_s.setVisibility(View.GONE);
                tv_lat_s.setVisibility(View.GONE);
                et_lat_d.setInputType(InputType.TYPE_CLASS_NUMBER);
                et_lat_m.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case DMS_MODE:
                tv_ddd.setTextColor(Color.parseColor("#0F73EE"));
                tv_ddd.setBackgroundColor(Color.parseColor("#00ffffff"));
                tv_dmm.setTextColor(Color.parseColor("#0F73EE"));
                tv_dmm.setBackgroundColor(Color.parseColor("#00ffffff"));
                tv_dms.setTextColor(Color.parseColor("#ffffff"));
                tv_dms.setBackgroundResource(R.drawable.bg_blue_right_6r);
                // Degrees and minutes take whole numbers only, with minutes allowed up to 60
                // inclusive, while seconds take decimals below 60.
                et_lon_d.setFilters(new InputFilter[]{new InputFilterMinMax("0", "180")});
                et_lat_d.setFilters(new InputFilter[]{new InputFilterMinMax("0", "90")});
                et_lon_m.setFilters(new InputFilter[]{new InputFilterMinMax("0", "60")});
                et_lat_m.setFilters(new InputFilter[]{new InputFilterMinMax("0", "60")});
                et_lon_s.setFilters(new InputFilter[]{new InputFilterFloatMinMax("0", "59.999999999")});
                et_lat_s.setFilters(new InputFilter[]{new InputFilterFloatMinMax("0", "59.999999999")});
                et_lon_m.setVisibility(View.VISIBLE);
                tv_lon_m.setVisibility(View.VISIBLE);
                et_lon_s.setVisibility(View.VISIBLE);
                tv_lon_s.setVisibility(View.VISIBLE);
                et_lon_d.setInputType(InputType.TYPE_CLASS_NUMBER);
                et_lon_m.setInputType(InputType.TYPE_CLASS_NUMBER);
                et_lon_s.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                et_lat_m.setVisibility(View.VISIBLE);
                tv_lat_m.setVisibility(View.VISIBLE);
                et_lat_s.setVisibility(View.VISIBLE);
                tv_lat_s.setVisibility(View.VISIBLE);
                et_lat_d.setInputType(InputType.TYPE_CLASS_NUMBER);
                et_lat_m.setInputType(InputType.TYPE_CLASS_NUMBER);
                et_lat_s.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            default:
                break;
        }

        // requestLayout makes the container re-measure now that minute and second fields may have
        // appeared or disappeared.
        ll_mode.setBackgroundResource(R.drawable.bg_blue_stroke_6r);
        ll_mode.requestLayout();
    }

    /**
     * Stores the coordinate system, resets the zone width to 3 degrees and highlights the chosen
     * button: the first and last get left and right rounded drawables, the middle one a plain blue
     * background.
     */
    private void setTransformMode(int mode) {
        this.transform_mode = mode;
        setDaiMode(DAI_3);
        switch (mode) {
            case BJ_54_MODE:
                tv_bj_54.setTextColor(Color.parseColor("#ffffff"));
                tv_bj_54.setBackgroundResource(R.drawable.bg_blue_left_6r);
                tv_xa_80.setTextColor(Color.parseColor("#0F73EE"));
                tv_xa_80.setBackgroundColor(Color.parseColor("#00ffffff"));
                tv_2000.setTextColor(Color.parseColor("#0F73EE"));
                tv_2000.setBackgroundColor(Color.parseColor("#00ffffff"));
                break;
            case XA_80_MODE:
                tv_bj_54.setTextColor(Color.parseColor("#0F73EE"));
                tv_bj_54.setBackgroundColor(Color.parseColor("#00ffffff"));
                tv_xa_80.setTextColor(Color.parseColor("#ffffff"));
                tv_xa_80.setBackgroundColor(Color.parseColor("#0F73EE"));
                tv_2000.setTextColor(Color.parseColor("#0F73EE"));
                tv_2000.setBackgroundColor(Color.parseColor("#00ffffff"));
                break;
            case GPS_2000_MODE:
                tv_bj_54.setTextColor(Color.parseColor("#0F73EE"));
                tv_bj_54.setBackgroundColor(Color.parseColor("#00ffffff"));
                tv_xa_80.setTextColor(Color.parseColor("#0F73EE"));
                tv_xa_80.setBackgroundColor(Color.parseColor("#00ffffff"));
                tv_2000.setTextColor(Color.parseColor("#ffffff"));
                tv_2000.setBackgroundResource(R.drawable.bg_blue_right_6r);
                break;
            default:
                break;
        }
        ll_trans_mode.setBackgroundResource(R.drawable.bg_blue_stroke_6r);
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by resource id; the offset fields also route clicks here but fall
        // through to default.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_ddd://度
                setMode(DDD_MODE);
                break;
            case R.id.tv_dmm://度分
                setMode(DMM_MODE);
                break;
            case R.id.tv_dms://度分秒
                setMode(DMS_MODE);
                break;
            case R.id.tv_bj_54:
                setTransformMode(BJ_54_MODE);
                break;
            case R.id.tv_xa_80:
                setTransformMode(XA_80_MODE);
                break;
            case R.id.tv_2000:
                setTransformMode(GPS_2000_MODE);
                break;
            case R.id.tv_my_location://当前位置
                // Fills the fields from the last location LocationUtil holds, split to match the
                // current input format; with no fix yet only a toast is shown.
                if (LocationUtil.getInstance().getmCurrentLocation() == null) {
                    ToastUtil.showToast(getResources().getString(R.string.str_map_loc_error));
                } else {
                    AMapLocation location = LocationUtil.getInstance().getmCurrentLocation();
                    double lat = location.getLatitude();
                    double lon = location.getLongitude();
                    LatLng latLng = new LatLng(lat, lon);
                    // Each setText still passes through the field's InputFilter, so a value the
                    // filter rejects or trims can end up shorter than the computed string.
                    if (mode == DDD_MODE) {
                        et_lat_d.setText(latLng.getLatitude() + "");
                        et_lon_d.setText(latLng.getLongitude() + "");
                    } else if (mode == DMM_MODE) {
                        // Degrees are truncated toward zero and minutes are the remainder of
                        // degrees × 60. For example, latitude 39.9 gives 39 and 39.9 × 60 % 60 =
                        // 2394 % 60 = 54 (up to floating-point error).
                        et_lat_d.setText((int) latLng.getLatitude() + "");
                        et_lon_d.setText((int) latLng.getLongitude() + "");
                        et_lat_m.setText(latLng.getLatitude() * 60 % 60 + "");
                        et_lon_m.setText(latLng.getLongitude() * 60 % 60 + "");
                    } else if (mode == DMS_MODE) {
                        et_lat_d.setText((int) latLng.getLatitude() + "");
                        et_lon_d.setText((int) latLng.getLongitude() + "");
                        // Minutes are the truncated fractional degrees × 60 and seconds the
                        // remainder of degrees × 3600. For example, 39.9042 gives 39, (int)(0.9042
                        // × 60) = 54, and 143655.12 % 60 = 15.12.
                        et_lat_m.setText((int) ((latLng.getLatitude() - (int) latLng.getLatitude()) * 60) + "");
                        et_lon_m.setText((int) ((latLng.getLongitude() - (int) latLng.getLongitude()) * 60) + "");
                        et_lat_s.setText(latLng.getLatitude() * 3600 % 60 + "");
                        et_lon_s.setText(latLng.getLongitude() * 3600 % 60 + "");
                    }
                }
                break;
            case R.id.tv_dai_3:
                setDaiMode(DAI_3);
                break;
            case R.id.tv_dai_6:
                setDaiMode(DAI_6);
                break;
            case R.id.tv_sure://转换

                //根据输入模式获取数值
                double tran_lon = 0;
                double tran_lat = 0;
                // Each format first requires every visible field to be non-empty, or it shows a
                // toast and returns without converting.
                if (mode == DDD_MODE) {
                    if (StringUtil.isNull(et_lat_d.getText().toString()) || StringUtil.isNull(et_lon_d.getText().toString())) {
                        ToastUtil.showToast(getResources().getString(R.string.str_add_all_msg));
                        return;
                    }
                    tran_lon = Double.parseDouble(et_lon_d.getText().toString());
                    tran_lat = Double.parseDouble(et_lat_d.getText().toString());
                } else if (mode == DMM_MODE) {
                    if (StringUtil.isNull(et_lat_d.getText().toString()) ||
                            StringUtil.isNull(et_lon_d.getText().toString()) ||
                            StringUtil.isNull(et_lat_m.getText().toString()) ||
                            StringUtil.isNull(et_lon_m.getText().toString())
                    ) {
                        ToastUtil.showToast(getResources().getString(R.string.str_add_all_msg));
                        return;
                    }
                    // Whole degrees plus minutes / 60. For example, 116 and 24.6 give 116 + 0.41 =
                    // 116.41.
                    tran_lon = Integer.parseInt(et_lon_d.getText().toString()) + Double.parseDouble(et_lon_m.getText().toString()) / 60;
                    tran_lat = Integer.parseInt(et_lat_d.getText().toString()) + Double.parseDouble(et_lat_m.getText().toString()) / 60;
                } else if (mode == DMS_MODE) {
                    if (StringUtil.isNull(et_lat_d.getText().toString()) ||
                            StringUtil.isNull(et_lon_d.getText().toString()) ||
                            StringUtil.isNull(et_lat_m.getText().toString()) ||
                            StringUtil.isNull(et_lon_m.getText().toString()) ||
                            StringUtil.isNull(et_lat_s.getText().toString()) ||
                            StringUtil.isNull(et_lon_s.getText().toString())
                    ) {
                        ToastUtil.showToast(getResources().getString(R.string.str_add_all_msg));
                        return;
                    }
                    // Dividing by 60.0 keeps the minutes from integer division, which would drop
                    // them to 0. For example, 116, 24 and 36 give 116 + 0.4 + 0.01 = 116.41.
                    tran_lon = Integer.parseInt(et_lon_d.getText().toString()) + Integer.parseInt(et_lon_m.getText().toString()) / 60.0 + Double.parseDouble(et_lon_s.getText().toString()) / 3600;
                    tran_lat = Integer.parseInt(et_lat_d.getText().toString()) + Integer.parseInt(et_lat_m.getText().toString()) / 60.0 + Double.parseDouble(et_lat_s.getText().toString()) / 3600;
                }

                //输入偏移量
                int dx = 0;
                int dy = 0;

                // Offsets are parsed as int, so they shift the result by whole units only.
                if (StringUtil.isNull(rt_dx.getText().toString())) {
                    dx = 0;
                } else {
                    dx = Integer.parseInt(rt_dx.getText().toString());
                }
                if (StringUtil.isNull(rt_dy.getText().toString())) {
                    dy = 0;
                } else {
                    dy = Integer.parseInt(rt_dy.getText().toString());
                }

                // All three branches derive the zone number mmod from the longitude. For 3-degree
                // zones mmod = (int)((lon + 1.5) / 3), and for 6-degree zones mmod = (int)((lon +
                // 6) / 6).
                if (transform_mode == BJ_54_MODE) {
                    int mmod;
                    if (dai == DAI_3) {
                        // For example, lon 116.41 gives (int)(117.91 / 3) = 39 here, or
                        // (int)(122.41 / 6) = 20 in the 6-degree branch.
                        mmod = (int) ((tran_lon + 1.5) / 3);
                    } else {//6度带
                        mmod = (int) ((tran_lon + 6) / 6);
                    }
                    int centerLon;//中央经线经度
                    if (dai == DAI_3) {
                        // The central meridian follows from the zone number: 3 × 39 = 117 for
                        // 3-degree zones and 6 × 20 − 3 = 117 for 6-degree zones.
                        centerLon = 3 * mmod;
                    } else {
                        centerLon = 6 * mmod - 3;
                    }
                    //转换
                    Point pts = Proj4Transform.GPS2Bj54Transform(dai == DAI_3, centerLon, tran_lon, tran_lat);

                    // A null projection result skips the dialog entirely, so the user sees no
                    // output and no message.
                    if (pts != null) {
                        // Longitude and latitude are shown as float, which shortens the decimal
                        // digits before the degree sign is appended.
                        String str_lon = (float) tran_lon + "°";
                        String str_lat;
                        str_lat = (float) tran_lat + "°";
                        // The zone number is placed directly in front of the formatted X value,
                        // after the offset has been added to the raw X.
                        String str_x = "X：" + mmod + Utilities.formatDouble(pts.x + dx);
                        String str_y = "Y：" + Utilities.formatDouble(pts.y + dy);
                        String str_dx = "ΔX：" + dx;
                        String str_dy = "ΔY：" + dy;
                        // The dialog receives display strings only: the input point, the system
                        // label, the shifted X/Y and the offsets used.
                        new TransFormDialog(ProjTransformActivity.this, str_lon, str_lat, "北京 54", str_x, str_y, str_dx, str_dy).show();
                    }
                } else if (transform_mode == XA_80_MODE) {
                    int mmod;
                    if (dai == DAI_3) {
                        mmod = (int) ((tran_lon + 1.5) / 3);
                    } else {//6度带
                        mmod = (int) ((tran_lon + 6) / 6);
                    }
                    // This branch passes the zone number itself rather than a central meridian,
                    // and its X string below has no zone prefix.
                    Point pts = Proj4Transform.GPS2XA80Transform(dai == DAI_3, mmod, tran_lon, tran_lat);

                    if (pts != null) {
                        String str_lon = (float) tran_lon + "°";
                        String str_lat;
                        str_lat = (float) tran_lat + "°";
                        String str_x = "X：" + Utilities.formatDouble(pts.x + dx);
                        String str_y = "Y：" + Utilities.formatDouble(pts.y + dy);
                        String str_dx = "ΔX：" + dx;
                        String str_dy = "ΔY：" + dy;
                        new TransFormDialog(ProjTransformActivity.this, str_lon, str_lat, "西安 80", str_x, str_y, str_dx, str_dy).show();
                    }
                } else if (transform_mode == GPS_2000_MODE) {
                    int mmod;
                    if (dai == DAI_3) {
                        mmod = (int) ((tran_lon + 1.5) / 3);
                    } else {//6度带
                        mmod = (int) ((tran_lon + 6) / 6);
                    }
                    int centerLon;//中央经线经度
                    if (dai == DAI_3) {
                        centerLon = 3 * mmod;
                    } else {
                        centerLon = 6 * mmod - 3;
                    }
                    // Called with the central meridian before the transform, keeping that order
                    // ahead of GPS22000Transform, which takes only the coordinates.
                    Proj4Transform.get2000Instance(centerLon);
                    Point pts = Proj4Transform.GPS22000Transform(tran_lon, tran_lat);

                    if (pts != null) {
                        String str_lon = (float) tran_lon + "°";
                        String str_lat;
                        str_lat = (float) tran_lat + "°";
                        // As in the first branch, the zone number is placed ahead of the formatted
                        // X value.
                        String str_x = "X：" + mmod + Utilities.formatDouble(pts.x + dx);
                        String str_y = "Y：" + Utilities.formatDouble(pts.y + dy);
                        String str_dx = "ΔX：" + dx;
                        String str_dy = "ΔY：" + dy;
                        new TransFormDialog(ProjTransformActivity.this, str_lon, str_lat, "中国 2000", str_x, str_y, str_dx, str_dy).show();
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * 自定义InputFilter
     */
    public class InputFilterMinMax implements InputFilter {
        /**
         * Bounds from the constructor; isInRange accepts them in either order.
         */
        private int min;//最小数
        private int max;//最大数

        public InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }

        /**
         * The String form parses both bounds as int, so decimal text would throw
         * NumberFormatException here.
         */
        public InputFilterMinMax(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // The candidate value is the old text with the new text appended, whatever the
                // cursor or replaced range. For example, with bounds 0–90, "9" followed by "5"
                // gives 95 and is rejected.
                int input = Integer.parseInt(dest.toString() + source.toString());
                if (isInRange(min, max, input)) {
                    // Returning null keeps the edit as typed.
                    return null;
                }
            } catch (NumberFormatException nfe) {
            }
            // Returning "" discards the new characters. Text that does not parse, such as an empty
            // candidate or a minus sign, is also discarded.
            return "";
        }

        /**
         * 判断 输入值 是否满足 范围
         */
        private boolean isInRange(int a, int b, int c) {
            // Inclusive check that works when a and b are swapped: with a = 0 and b = 60, c must
            // lie between 0 and 60.
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }


    /**
     * 自定义InputFilter
     */
    public class InputFilterFloatMinMax implements InputFilter {
        /**
         * Bounds for the parsed value; whole-number candidates are also compared against these
         * doubles.
         */
        private double min;//最小数
        private double max;//最大数

        public InputFilterFloatMinMax(double min, double max) {
            this.min = min;
            this.max = max;
        }

        public InputFilterFloatMinMax(String min, String max) {
            this.min = Double.parseDouble(min);
            this.max = Double.parseDouble(max);
        }

        /**
         * Maximum number of fractional digits accepted after the decimal point.
         */
        private static final int DECIMAL_DIGITS = 8;

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // An empty replacement is a deletion and is always allowed.
            if("".equals(source.toString())){
                return null; 
            }
            String dValue = dest.toString();
            // Without a dot on either side the candidate is checked as an int. For example,
            // against the 89.999999999 cap, "89" passes and "90" is rejected.
            if (!dValue.contains(".") && !source.toString().contains(".")) {
                try {
                    // A dot typed into text without one skips this branch and reaches the final
                    // return null, so "12." is accepted with no range check.
                    int input = Integer.parseInt(dest.toString() + source.toString());
                    if (isInRange(min, max, input)) {
                        return null;
                    }
                } catch (NumberFormatException nfe) {
                }
                return "";
            }
            // The dest text is split at its dot. Java drops trailing empty strings, so "12." gives
            // a single part, and the first digit after a trailing dot returns null unchecked.
            String[] splitArray = dValue.split("\\.");
            if (splitArray.length > 1) {
                String dotValue = splitArray[1];
                // This caps the fraction at DECIMAL_DIGITS digits. With 7 already typed, diff is 0
                // and an 8th digit is allowed; with 8 or more (a longer one comes from the
                // location button), diff cuts source down to at most nothing, so a single key
                // press yields "".
                int diff = (dotValue.length() + 1) - DECIMAL_DIGITS;
                if (diff > 0) {
                    return source.subSequence(start, Math.max(start, end - diff));
                }
                try {
                    // With both integer and fractional parts present, the appended candidate is
                    // parsed as a double and range-checked. For example, "89.9" plus "9" gives
                    // 89.99, which passes.
                    double input = Double.parseDouble(dest.toString() + source.toString());
                    if (isInRange(min, max, input)) {
                        return null;
                    }
                } catch (NumberFormatException nfe) {
                    // Text that does not parse as a double, such as a second dot, lets the edit
                    // through rather than discarding it.
                    return null;
                }
                // A parsed value outside the bounds discards the new characters.
                return "";
            }
            // Reached only when dest has no fractional part, so the edit is kept unchecked.
            return null;
        }

        /**
         * 判断 输入值 是否满足 范围
         */
        private boolean isInRange(double a, double b, double c) {
            // Same inclusive check as the int filter, in double arithmetic.
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }
}
