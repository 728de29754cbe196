package com.mirezo.freemeso.main.tk;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mirezo.freemeso.ApplicationEx;
import com.mirezo.freemeso.R;
import com.mirezo.freemeso.adapter.KMZFileAdapter;
import com.mirezo.freemeso.bean.ReceivePlanBean;
import com.mirezo.freemeso.config.ConstantValues;
import com.mirezo.freemeso.db.ContactsModel;
import com.mirezo.freemeso.db.OfflineMapModel;
import com.mirezo.freemeso.db.PlanModel;
import com.mirezo.freemeso.db.ProjectModel;
import com.mirezo.freemeso.db.ProjectPlanModel;
import com.mirezo.freemeso.db.ProjectPointModel;
import com.mirezo.freemeso.db.ProjectRoadLineModel;
import com.mirezo.freemeso.db.ProjectRoadPointModel;
import com.mirezo.freemeso.db.TraceModel;
import com.mirezo.freemeso.http.callback.OkCallback;
import com.mirezo.freemeso.http.callback.ServerCallBack;
import com.mirezo.freemeso.http.callback.ServerNoLoadingCallBack;
import com.mirezo.freemeso.http.parser.FileParser;
import com.mirezo.freemeso.http.parser.JSONObjectParser;
import com.mirezo.freemeso.main.CheckPermissionsActivity;
import com.mirezo.freemeso.romote.FreemesoServiceUtil;
import com.mirezo.freemeso.romote.GatewayModelArrayParser2;
import com.mirezo.freemeso.romote.GatewayModelParser2;
import com.mirezo.freemeso.romote.GatewayModelParser5;
import com.mirezo.freemeso.util.BitmapUtil;
import com.mirezo.freemeso.util.CoordinateConverter;
import com.mirezo.freemeso.util.DeviceUtil;
import com.mirezo.freemeso.util.Douglas;
import com.mirezo.freemeso.util.FileUri;
import com.mirezo.freemeso.util.LocationUtil;
import com.mirezo.freemeso.util.NoiseFilterUtil;
import com.mirezo.freemeso.util.SPLightweightDBUtil;
import com.mirezo.freemeso.util.SensorCenter;
import com.mirezo.freemeso.util.StatusBarUtils;
import com.mirezo.freemeso.util.StringUtil;
import com.mirezo.freemeso.util.ThreadPoolUtils;
import com.mirezo.freemeso.util.ToastUtil;
import com.mirezo.freemeso.util.Utilities;
import com.mirezo.freemeso.util.ZhuGeTools;
import com.mirezo.freemeso.util.kml.Coordinate;
import com.mirezo.freemeso.util.kml.KmlData;
import com.mirezo.freemeso.util.kml.KmlLineData;
import com.mirezo.freemeso.util.kml.KmlPointData;
import com.mirezo.freemeso.util.kml.ReadML;
import com.mirezo.freemeso.util.offlinemap.Bounds;
import com.mirezo.freemeso.util.offlinemap.DownLoadMap;
import com.mirezo.freemeso.util.offlinemap.Utils;
import com.mirezo.freemeso.view.LodingProgressDialog;
import com.mirezo.freemeso.view.MapScaleView;
import com.mirezo.freemeso.view.TKMapView;
import com.mirezo.freemeso.view.dialog.BuildProgectDialog;
import com.mirezo.freemeso.view.dialog.OfflineMapLevelDialog;
import com.mirezo.freemeso.view.dialog.SearchDialog;
import com.mirezo.freemeso.view.dialog.TipDialog;
import com.mirezo.freemeso.view.dialog.ToolsDialog;
import com.mirezo.freemeso.view.dialog.TraceWidthSettingDialog;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polygon;
import com.mapbox.mapboxsdk.annotations.PolygonOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponentOptions;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.UiSettings;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

import okhttp3.Call;

/**
 * Serves as its own map-ready callback and as the shared click listener for the toolbar and panel
 * views wired in initView; onClick tells them apart by view id.
 */
public class TKMapActivity extends CheckPermissionsActivity implements OnMapReadyCallback, OnClickListener {

    private DrawerLayout main_drawer_layout;
    private RelativeLayout main_left_drawer_layout;
    private LinearLayout ll_offline_map, ll_layer, ll_tools, ll_search, ll_watch;
    private View v_offline_map, v_tools;
    private ImageView iv_map_location, iv_map_direction, iv_user, compassView, iv_road_action, iv_plan_arrow, iv_project_arrow;
    private ImageView iv_gps;
    private TextView tv_lon, tv_lat, tv_altitude, tv_speed, tv_accuracy, tv_gps;
    private TKMapView mapView;
    private MapScaleView mapScaleview;
    private RelativeLayout rl_main_botton_tool, rl_main_botton_bar, ll_main_touch_bar;
    private LinearLayout ll_pointing_pause, ll_pointing_end, ll_pointing_go;
    /**
     * True while the current project is recording. It gates dealTrace in the location listener and
     * the long-press inspector, and onPause copies it into ConstantValues.NEED_RECORD_TRACE.
     */
    private boolean isNeedTrace = false;
    private SensorCenter mSensorCenter;
    private MapboxMap mapboxMap;
    /**
     * Markers drawn from plan KML files. Each carries its plan id as title, which is how the plan
     * toggle in initView finds the markers to remove.
     */
    private List<Marker> mAboutMarkers = new ArrayList<>();
    /**
     * Polylines drawn from plan KML files, keyed by the polyline id followed by the plan id, e.g.
     * polyline 7 of plan "p1" is stored under "7p1".
     */
    private Map<String, Polyline> mAboutTraces = new HashMap<>();
    /**
     * Passed to NoiseFilterUtil.filterNoise as its third argument with every fix in dealTrace.
     */
    private int scanSpan = 2500;
    /**
     * Time in milliseconds of the last wind-speed request; getWindSpeed compares against it to
     * allow one request per 30 seconds.
     */
    Long lastSpeedTime = 0l;
    private TextView tv_compass_label, tv_measure_label;
    private LinearLayout ll_mapLayer;
    private ScrollView sv_layers;
    private LinearLayout ll_layer_map, ll_layer_image;
    private SimpleDraweeView sdv_layer_map, sdv_layer_image;
    private TextView tv_layer_map, tv_layer_image;
    private RecyclerView recycleView, recycleView_project;
    private KMZFileAdapter planKmzFileAdapter, projectKmzFileAdapter;
    /**
     * True while a road segment is open. roadActionDeal flips it, initData restores it from the
     * road_status_ key, and result codes 65 and 49 clear it.
     */
    private boolean isRuningRoad = false;
    /**
     * Id of the ProjectRoadLineModel being recorded. The same string is the map source id of that
     * road's line, so creatLine and removeDataForMap address it directly.
     */
    private String mCurrentRoadProjectId = "";
    /**
     * Project loaded by initData or created by startNewProject. Newly added point markers go into
     * its marker list so hiding and deleting can find them.
     */
    private ProjectModel mcurrentProjectModel;
    private LinearLayout ll_left_layer_plan, ll_left_layer_project;
    /**
     * Points of the open road segment in map coordinates; dealTrace appends to it and
     * createCurrentLine rebuilds it from storage.
     */
    private List<Point> roadTraceList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window flags and the status bar setup come before setContentView so the decor is
        // configured before the layout is inflated.
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this window is visible, separately from the wake lock that
        // initView takes and the checkbox toggles.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        StatusBarUtils.setStatusBarTransparent(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setStatusBarTransparent1();
        // Mapbox must be initialized before setContentView inflates the map view from the layout,
        // or creating the view fails.
        Mapbox.getInstance(this, "YOUR_MAPBOX_ACCESS_TOKEN");
        setContentView(R.layout.activity_tk_map);

        // When a uid is known, every stored project is rewritten with it, replacing whatever uid
        // each row held before.
        if (StringUtil.notNull(ConstantValues.CURRENT_UID)) {
            List<ProjectModel> all = ProjectModel.quearyAll();
            for (ProjectModel project : all) {
                project.setUid(ConstantValues.CURRENT_UID);
                ProjectModel.update(project);
            }

        }

        // Views must exist before initData, which repaints the trace swatches and moves the bottom
        // bars; getMapAsync then defers all map drawing to onMapReady.
        initView();
        initData();
        mapView.getMapAsync(this);
        mapView.onCreate(savedInstanceState);
        // A launch intent that opens a KML/KMZ file or names a plan or project is handled now;
        // onNewIntent handles the ones that arrive later.
        outSideOpenKMlFile(getIntent());
        // Location, compass and the settings prompts start 300 ms later on the UI thread, unless
        // onDestroy drops them first.
        mhandle.postDelayed(new Runnable() {
            @Override
            public void run() {
                LocationUtil.getInstance().startLocation();
                mSensorCenter = new SensorCenter();
                mSensorCenter.init(TKMapActivity.this);
                mSensorCenter.registerOrientationListener(new SensorCenter.IListener() {
                    @Override
                    public void onCall(float azimuth) {
                        // Negative azimuths are shifted into 0–360 so the difference test below
                        // compares like values, e.g. -30 becomes 330.
                        if (azimuth < 0)
                            azimuth = azimuth + 360;
                        // Changes under 3 degrees are dropped, which keeps the compass still on
                        // sensor jitter: 120 after 118.5 is skipped, 125 after 118.5 animates.
                        if (Math.abs(currentAzimuth - azimuth) < 3)
                            return;
                        // The image turns opposite to the heading, so both ends are negated; a
                        // change from 90 to 100 animates rotation from -90 to -100 over 200 ms.
                        ObjectAnimator rotate = ObjectAnimator.ofFloat(compassView, "rotation", -currentAzimuth, -azimuth);
                        rotate.setDuration(200);
                        rotate.setRepeatCount(0);
                        rotate.start();
                        currentAzimuth = azimuth;
                    }
                });
                // The battery and notification prompts run after location has started; each shows
                // a dialog only when its own check fails.
                isPowerSaveMode();
                if (Build.VERSION.SDK_INT >= 19) {
                    checkNotificationEnabled();
                }
            }
        }, 300l);

    }

    /**
     * Lets content draw under a transparent status bar on API 21 and up, and falls back to the
     * translucent status flag on KitKat. It runs after StatusBarUtils.setStatusBarTransparent in
     * onCreate, so its flag changes are applied last.
     */
    private void setStatusBarTransparent1() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            //取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // LAYOUT_FULLSCREEN lets the layout extend behind the status bar; LIGHT_NAVIGATION_BAR
            // asks for dark navigation bar icons.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(Color.TRANSPARENT);
            // The navigation bar is made translucent too, so the map also extends beneath it.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Opens the settings prompt only when notifications for this app are switched off.
     */
    private void checkNotificationEnabled() {
        if (!isNotificationEnabled(this)) {
            goSetting();
        }
    }

    /**
     * Builds a dialog that cannot be dismissed by back or outside taps; its confirm button opens
     * the notification settings screen suited to the API level and its cancel button just closes
     * it.
     */
    private void goSetting() {
        View dialog_view = LayoutInflater.from(this).inflate(R.layout.dialog_go_setting, null);
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        dialog.show();
        // The custom view is set after show(), because showing the dialog installs its default
        // layout, which would otherwise replace this view; the findViewById calls below search
        // this view.
        dialog.getWindow().setContentView(dialog_view);
        dialog.findViewById(R.id.tv_go_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // API 26 and up use the package extra of APP_NOTIFICATION_SETTINGS; 21 to 25 pass
                // app_package and app_uid instead; older versions open the app details screen.
                if (Build.VERSION.SDK_INT >= 26) {
                    // android 8.0引导
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                } else if (Build.VERSION.SDK_INT >= 21) {
                    // android 5.0-7.0
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra("app_package", getPackageName());
                    intent.putExtra("app_uid", getApplicationInfo().uid);


                } else {
                    // 其他
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", getPackageName(), null));

                }
                // NEW_TASK launches the settings screen in its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                dialog.dismiss();

            }
        });
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Reads the user-level switch for this app's notifications through NotificationManagerCompat,
     * so it works below API 24 as well.
     */
    public boolean isNotificationEnabled(Context context) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        return manager.areNotificationsEnabled();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        outSideOpenKMlFile(intent);


    }

    /**
     * Two kinds of intent are handled. An ACTION_VIEW with a data uri uploads a .kml or .kmz file
     * and draws it as a plan once the server accepts it; any other intent may carry a plan path
     * and id to link and draw, and a project id either to start editing or only to show.
     */
    private void outSideOpenKMlFile(Intent intent){
        if (intent != null) {
            Uri data = intent.getData();
            String action = intent.getAction();
            if (Intent.ACTION_VIEW.equals(action) && data != null) {
                // The content uri is resolved to a file path because both the upload and the KML
                // reader work from a path.
                String path = FileUri.getFilePathFromURI1(TKMapActivity.this, data);
                if (StringUtil.isNull(path)) {
                    ToastUtil.showToast("获取失败");
                    return;
                }
                // The extension check needs at least four characters; a shorter path is dropped
                // without a message.
                if (path.length() < 4)
                    return;
                // Only the last four characters are compared, lower-cased, so "Area.KMZ" passes
                // and "route.gpx" does not.
                String type = path.substring(path.length() - 4, path.length()).toLowerCase();
                if (type.contains(".kml") || type.contains(".kmz")) {
                    File file = new File(path);
                    // Nothing is stored or drawn until the upload succeeds; the plan id returned
                    // by the server becomes the local PlanModel id.
                    FreemesoServiceUtil.uploadKMZ(mContext, file.getName(), file, new ServerNoLoadingCallBack<ReceivePlanBean>(this, new GatewayModelParser5(ReceivePlanBean.class)) {
                        @Override
                        public void onSuccess(int code, ReceivePlanBean planBean) {
                            super.onSuccess(code, planBean);
                            // The loading dialog covers the local inserts, and its dismiss is
                            // posted through sHandler rather than run inline, while addKMLFile
                            // parses in the background.
                            LodingProgressDialog.show(TKMapActivity.this, false, false);
                            PlanModel planModel = new PlanModel();
                            planModel.setId(planBean.getId() + "");
                            planModel.setName(planBean.getName());
                            planModel.setLocal_url(path);
                            planModel.setKmz_url(planBean.getFileUrl());
                            planModel.setStatus(1);
                            planModel.setWord_url(planBean.getWordUrl() + "");
                            PlanModel.insert(planModel);
                            // Linking the plan to the current project makes setAboutPlanData mark
                            // it shown and draw it again on the next map load.
                            ProjectPlanModel ppm = new ProjectPlanModel();
                            ppm.setPlan_id(planModel.getId());
                            ppm.setProject_id(ConstantValues.CURRENT_PROJECT_ID);
                            ProjectPlanModel.insert(ppm);
                            // No ProjectModel is passed, so the plan's markers are tracked only in
                            // mAboutMarkers.
                            addKMLFile(path, planModel.getId());
                            sHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    LodingProgressDialog.dismiss();
                                }
                            });
                        }
                    });
                }
            } else {
                // Extras from other screens: a plan path and id link that plan to the current
                // project and draw it.
                String path = intent.getStringExtra("path");
                String id = intent.getStringExtra("id");
                if (StringUtil.notNull(path) && StringUtil.notNull(id)) {
                    ProjectPlanModel ppm = new ProjectPlanModel();
                    ppm.setPlan_id(id);
                    ppm.setProject_id(ConstantValues.CURRENT_PROJECT_ID);
                    ProjectPlanModel.insert(ppm);
                    addKMLFile(path, id, true, null);
                }

                // isEdit makes the given project the one being recorded: a project already in
                // progress is ended first, then initData and addProjectData load the new one.
                Boolean isEdit = intent.getBooleanExtra("isEdit", false);
                String projectid = intent.getStringExtra("projectid");
                if (isEdit) {
                    // endEditProject only runs when a project id is saved, so there is a recording
                    // to close.
                    if (StringUtil.notNull(SPLightweightDBUtil.getInstance().getCurrentProjectId()))
                        endEditProject();
                    SPLightweightDBUtil.getInstance().saveCurrentProjectId(projectid);
                    initData();
                    addProjectData();
                } else {
                    // Without isEdit a project id only asks for display; a project already marked
                    // shown in the list returns without being drawn again.
                    if (StringUtil.notNull(projectid)) {
                        Vector<ProjectModel> pids = ProjectModel.selectByID(projectid);
                        // The id must match exactly one stored project; zero or several rows are
                        // ignored.
                        if (pids != null && pids.size() == 1) {
                            if (projectKmzFileAdapter != null && projectKmzFileAdapter.getProjectDatas() != null) {
                                for (ProjectModel p : projectKmzFileAdapter.getProjectDatas()) {
                                    if (p.getId().equals(projectid)) {
                                        if (p.isShow())
                                            return;
                                        p.setShow(true);
                                        projectKmzFileAdapter.notifyDataSetChanged();

                                        break;
                                    }
                                }

                            }
                            // If the map is not ready yet this only stores the project in
                            // mPendingProject, and onMapReady draws it.
                            addProjectDataToMap(pids.get(0));

                        }

                    }
                }
            }
        }

    }

    @Override
    public void onMapReady(MapboxMap map) {
        // Map-dependent setup starts here; until this line runs, the drawing methods that test
        // mapboxMap return early.
        this.mapboxMap = map;
        mapView.setTKMapboxMap(mapboxMap);
        UiSettings uiSettings = this.mapboxMap.getUiSettings();
        // Rotation and tilt gestures are off, and the built-in compass is hidden because the app
        // draws its own compass view, which the listeners below keep over the fix.
        uiSettings.setCompassEnabled(false);
        uiSettings.setLogoEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setAttributionEnabled(false);
        // The camera opens on a fixed point at zoom 15 until a location, project or plan moves it.
        this.mapboxMap.setCameraPosition(new CameraPosition.Builder().target(new LatLng(40.13863, 116.3)).zoom(15.0).build());
        // Each fix from LocationUtil is handled here in WGS-84; it drives the coordinate text, the
        // GPS quality icon, the compass position, the location puck and, while tracing, dealTrace.
        LocationUtil.getInstance().setmAMapLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                if (amapLocation != null) {
                    // getWindSpeed throttles itself, so calling it on every fix sends at most one
                    // request per 30 seconds.
                    getWindSpeed(amapLocation.getLatitude(), amapLocation.getLongitude());
                    LatLng latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                    tv_lat.setText("N:" + Utilities.DDtoDMS(latLng.getLatitude()));
                    tv_lon.setText("E:" + Utilities.DDtoDMS(latLng.getLongitude()));
                    // Altitude and accuracy are truncated to whole numbers, e.g. 52.8 shows as 52.
                    tv_altitude.setText((int) amapLocation.getAltitude() + getResources().getString(R.string.str_map_unit_m));
                    tv_accuracy.setText((int) (amapLocation.getAccuracy()) + "");
                    // The satellite count picks the quality level: under 6 is the lowest, 6 to 8
                    // the middle, 9 or more the highest.
                    if (amapLocation.getSatellites() < 6) {
                        tv_gps.setText(getResources().getString(R.string.str_TK_GPS_type3) + " ");
                        iv_gps.setImageResource(R.drawable.gps_1);
                    } else if (amapLocation.getSatellites() < 9) {
                        tv_gps.setText(getResources().getString(R.string.str_TK_GPS_type2) + " ");
                        iv_gps.setImageResource(R.drawable.gps_2);

                    } else {
                        tv_gps.setText(getResources().getString(R.string.str_TK_GPS_type1) + " ");
                        iv_gps.setImageResource(R.drawable.gps_3);
                    }
                    // The compass image is centered on the fix's screen point by subtracting half
                    // its size; a 60 px wide view over x = 500 gets translationX 470.
                    PointF pointF = mapboxMap.getProjection().toScreenLocation(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()));
                    compassView.setTranslationX(pointF.x - compassView.getWidth() / 2);
                    compassView.setTranslationY(pointF.y - compassView.getHeight() / 2);
                    // In GPS mode the raw fix is shown; otherwise a clone is shifted to GCJ-02 so
                    // the puck lines up with the map tiles, and the original fix object keeps its
                    // WGS-84 values.
                    if (ConstantValues.CURRENT_COORD_TYPE == ConstantValues.MAP_COORD_TYPE_GPS) {
                        mapboxMap.getLocationComponent().forceLocationUpdate(amapLocation);
                    } else {
                        LatLng l = CoordinateConverter.WGS2GCjPoint(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()));
                        AMapLocation cloneLoc = amapLocation.clone();
                        cloneLoc.setLongitude(l.getLongitude());
                        cloneLoc.setLatitude(l.getLatitude());
                        mapboxMap.getLocationComponent().forceLocationUpdate(cloneLoc);

                    }
                    // dealTrace receives the unconverted fix and converts it itself when it builds
                    // the map point.
                    if (isNeedTrace) {
                        dealTrace(amapLocation);
                    }


                }
            }
        });

        // Each camera move refreshes the scale bar, re-centers the compass image on the current
        // fix and clears the location button's selected state, since the view no longer follows
        // the fix.
        mapboxMap.setOnCameraChangeListener(new MapboxMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                mapScaleview.refreshScaleView(mapboxMap);
                AMapLocation mCurrentLocation = LocationUtil.getInstance().getmCurrentLocation();
                if (mCurrentLocation != null) {
                    // The stored fix is in WGS-84, so it is shifted to GCJ-02 before projecting
                    // unless the map is in GPS mode.
                    LatLng l = ConstantValues.CURRENT_COORD_TYPE == ConstantValues.MAP_COORD_TYPE_GPS ? new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()) : CoordinateConverter.WGS2GCjPoint(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));
                    PointF pointF = mapboxMap.getProjection().toScreenLocation(l);
                    compassView.setTranslationX(pointF.x - compassView.getWidth() / 2);
                    compassView.setTranslationY(pointF.y - compassView.getHeight() / 2);
                    iv_map_location.setSelected(false);
                }
            }
        });
        // The style loads from the app's assets; changeLayer switches between style files later.
        this.mapboxMap.setStyleUrl("asset://style5.json");

        String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The location component is enabled, activated with this context and drawn in GPS render
        // mode; its position is pushed by forceLocationUpdate in the listener above.
        mapboxMap.getLocationComponent().setLocationComponentEnabled(true);

        mapboxMap.getLocationComponent().activateLocationComponent(this);
        mapboxMap.getLocationComponent().setRenderMode(RenderMode.GPS);
        // The puck uses the accuracy circle color from resources at full alpha, the app's own GPS
        // icon and 20 dp of padding on each side.
        LocationComponentOptions locationComponentOptions = LocationComponentOptions.builder(this)
                .accuracyColor(getResources().getColor(R.color.color_ff020433))
                .accuracyAlpha(1f)
                .gpsDrawable(R.drawable.ic_loc)
                .padding(new int[]{DeviceUtil.dp2px(20), DeviceUtil.dp2px(20), DeviceUtil.dp2px(20), DeviceUtil.dp2px(20)})
                .build();
        mapboxMap.getLocationComponent().applyStyle(locationComponentOptions);


        // Marker taps open point details only in normal mode and only for markers whose snippet
        // holds a point id; KML plan markers are given a title but no snippet, so they are
        // ignored. Returning true marks the tap handled, so the default info window does not open.
        mapboxMap.setOnMarkerClickListener(new MapboxMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(@NonNull Marker marker) {
                if (mCurrentModel != MODEL_NORMAL)
                    return true;
                if (StringUtil.isNull(marker.getSnippet()))
                    return true;
                Intent intent = new Intent(TKMapActivity.this, PointAttActivity.class);
                intent.putExtra("pid", marker.getSnippet());
                // Request code 32; what changes afterwards is decided by the result code in
                // onActivityResult.
                startActivityForResult(intent, 32);
                return true;
            }
        });
        // Long-press inspection works only while tracing and in normal mode: it shows the pressed
        // point's coordinates, its distance and bearing from the current fix, a temporary marker
        // and a dashed line to the fix.
        mapboxMap.addOnMapLongClickListener(new MapboxMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(@NonNull LatLng point) {

                if (!isNeedTrace)
                    return;
                if (mCurrentModel != MODEL_NORMAL) return;
                rl_main_botton_bar.setVisibility(View.GONE);
                ll_main_touch_bar.setVisibility(View.VISIBLE);
                ((TextView) ll_main_touch_bar.findViewById(R.id.tv_touch_bar_lat))
                        .setText(getResources().getString(R.string.str_map_lat) + "：" + Utilities.DDtoDMS(point.getLatitude()));
                ((TextView) ll_main_touch_bar.findViewById(R.id.tv_touch_bar_lon))
                        .setText(getResources().getString(R.string.str_map_lon) + ":" + Utilities.DDtoDMS(point.getLongitude()));
                TextView tv_distance = ll_main_touch_bar.findViewById(R.id.tv_touch_bar_distance);
                TextView tv_direction = ll_main_touch_bar.findViewById(R.id.tv_touch_bar_direction);
                // The touch bar's point button creates a new point at the pressed spot; the
                // coordinates go back to WGS-84 first when the map shows GCJ-02, because points
                // are stored in WGS-84 and shifted only when drawn.
                ll_main_touch_bar.findViewById(R.id.ll_touch_bar_point).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LatLng l;
                        if (ConstantValues.CURRENT_COORD_TYPE == ConstantValues.MAP_COORD_TYPE_GPS) {
                            l = new LatLng(point.getLatitude(), point.getLongitude());

                        } else {
                            l = CoordinateConverter.GCj2WGSPoint(new LatLng(point.getLatitude(), point.getLongitude()));
                        }
                        Intent intent = new Intent(TKMapActivity.this, PointAttActivity.class);
                        intent.putExtra("lon", l.getLongitude());
                        intent.putExtra("lat", l.getLatitude());
                        intent.putExtra("alt", point.getAltitude());
                        // not_arrived true later makes getPointIcon draw the point with its
                        // isDo=false icon set.
                        intent.putExtra("not_arrived", true);
                        intent.putExtra("type", 0);
                        startActivityForResult(intent, 32);
                    }
                });
                if (LocationUtil.getInstance().getmCurrentLocation() != null) {
                    AMapLocation mAMapLocation = LocationUtil.getInstance().getmCurrentLocation();

                    if (ConstantValues.CURRENT_COORD_TYPE != ConstantValues.MAP_COORD_TYPE_GPS) {
                        LatLng l = CoordinateConverter.WGS2GCjPoint(new LatLng(mAMapLocation.getLatitude(), mAMapLocation.getLongitude()));
                        // A copy is shifted, so the shared fix stays in WGS-84 for its other readers.
                        mAMapLocation = mAMapLocation.clone();
                        mAMapLocation.setLatitude(l.getLatitude());
                        mAMapLocation.setLongitude(l.getLongitude());

                    }
                    // Both points are in map coordinates here; above 1000 m the distance is shown
                    // in km, so 2350 m is passed to Utilities.Number as 2.35 with a km suffix.
                    float distance = AMapUtils.calculateLineDistance(new com.amap.api.maps.model.LatLng(point.getLatitude(), point.getLongitude()), new com.amap.api.maps.model.LatLng(mAMapLocation.getLatitude(), mAMapLocation.getLongitude()));
                    if (distance > 1000) {
                        tv_distance.setText(getResources().getString(R.string.str_map_me_distance) + "：" + Utilities.Number(distance / 1000) + "km");

                    } else {
                        tv_distance.setText(getResources().getString(R.string.str_map_me_distance) + "：" + Utilities.Number(distance) + "m");

                    }
                    // Adding 180 and taking % 360 reverses the bearing returned for (pressed
                    // point, fix) while keeping it within 0–360: 250 becomes 70, 90 becomes 270.
                    double azimuth = (LocationUtil.bearing(point.getLatitude(), point.getLongitude(), mAMapLocation.getLatitude(), mAMapLocation.getLongitude()) + 180) % 360;
                    tv_direction.setText(getResources().getString(R.string.str_map_azimuth) + "：" + Utilities.Number(azimuth) + "°");
                    // Only one temporary marker exists at a time; the previous one is removed
                    // before the new one is added.
                    if (tempMarker != null)
                        tempMarker.remove();
                    Icon icon = IconFactory.getInstance(TKMapActivity.this).fromResource(R.drawable.icon_ryd_m);
                    MarkerOptions marker = new MarkerOptions().position(point)
                            .icon(icon);
                    tempMarker = mapboxMap.addMarker(marker);
                    List<com.mapbox.geojson.Point> points = new ArrayList<>();
                    points.add(com.mapbox.geojson.Point.fromLngLat(point.getLongitude(), point.getLatitude()));
                    points.add(com.mapbox.geojson.Point.fromLngLat(mAMapLocation.getLongitude(), mAMapLocation.getLatitude()));
                    // The "temp" source and layer are deleted before the new dashed line is drawn,
                    // so repeated long presses do not stack lines.
                    removeDataForMap("temp");
                    creatDashLine(points, "temp", 2, 0xFF0F73EE, false);


                }
            }
        });
        // A plain tap restores the bottom bar, removes the temporary marker, and calls
        // creatDashLine with isRemove true so it only deletes the dashed line.
        mapboxMap.addOnMapClickListener(new MapboxMap.OnMapClickListener() {
            @Override
            public void onMapClick(@NonNull LatLng point) {
                rl_main_botton_bar.setVisibility(View.VISIBLE);
                ll_main_touch_bar.setVisibility(View.GONE);
                if (tempMarker != null)
                    tempMarker.remove();
                creatDashLine(null, "temp", 0, 0, true);

            }

        });

        // Taps that miss every marker feed the active tool: the line and area tools add a vertex
        // marker and redraw their shape, and download mode collects the polygon bounding the
        // region to fetch.
        mapView.setOnNoSelectMarkerMapClickListener(new TKMapView.OnNoSelectMarkerMapClickListener() {
            @Override
            public void onMapClick(com.mapbox.mapboxsdk.geometry.LatLng point) {
                if (mCurrentModel == MODEL_MEASURE_LINE) {
                    Icon icon1 = IconFactory.getInstance(TKMapActivity.this).fromResource(R.drawable.icon_circle);
                    MarkerOptions marker1 = new MarkerOptions().position(point)
                            .icon(icon1);
                    Marker marker = mapboxMap.addMarker(marker1);
                    mesureMarker.add(marker);
                    measurePoints.add(point);
                    // The old polyline is removed and a new one built from all points on each tap,
                    // since the options object is recreated rather than edited.
                    mapboxMap.removePolyline(measureLnePolylineOptions.getPolyline());
                    measureLnePolylineOptions = new PolylineOptions().width(2).color(0xFF0F73EE);

                    measureLnePolylineOptions.addAll(measurePoints);
                    mapboxMap.addPolyline(measureLnePolylineOptions);
                    // Only the newest segment is measured and added to the running total; after
                    // points A, B, C the total is AB plus BC, shown as whole meters.
                    int count = measurePoints.size();
                    if (count > 1) {
                        LatLng latLng = measurePoints.get(count - 2);
                        LatLng latLng1 = measurePoints.get(count - 1);
                        float distance = AMapUtils.calculateLineDistance(new com.amap.api.maps.model.LatLng(latLng.getLatitude(), latLng.getLongitude()), new com.amap.api.maps.model.LatLng(latLng1.getLatitude(), latLng1.getLongitude()));
                        measureLineValue = measureLineValue + distance;
                        tv_map_measure_label.setText((int) measureLineValue + "");
                    }
                } else if (mCurrentModel == MODEL_MEASURE_AREA) {
                    // The area hint label is hidden once the first vertex is placed.
                    tv_measure_label.setVisibility(View.GONE);

                    Icon icon1 = IconFactory.getInstance(TKMapActivity.this).fromResource(R.drawable.icon_circle);
                    MarkerOptions marker1 = new MarkerOptions().position(point)
                            .icon(icon1);
                    Marker marker = mapboxMap.addMarker(marker1);
                    mesureMarker.add(marker);
                    mapboxMap.removePolygon(measureAreaPolygonOption.getPolygon());
                    measurePoints.add(point);
                    measureAreaPolygonOption = new PolygonOptions().fillColor(0x190F73EE).strokeColor(0xFF0F73EE);

                    measureAreaPolygonOption.addAll(measurePoints);
                    mapboxMap.addPolygon(measureAreaPolygonOption);
                    // An area needs at least three vertices. Above 10000 square meters the value
                    // is divided by 1,000,000 and the larger unit string is shown, so 25000 is
                    // passed to Utilities.Number as 0.025; smaller areas show whole square meters.
                    if (measurePoints.size() > 2) {

                        List<com.amap.api.maps.model.LatLng> latLngs = new ArrayList<>();
                        for (int i = 0; i < measurePoints.size(); i++) {
                            LatLng latLng = measurePoints.get(i);
                            latLngs.add(new com.amap.api.maps.model.LatLng(latLng.getLatitude(), latLng.getLongitude()));
                        }
                        float area = AMapUtils.calculateArea(latLngs);
                        if (area > 10000) {
                            tv_map_measure_unit.setText(getResources().getString(R.string.str_map_mea_area1));
                            tv_map_measure_label.setText(Utilities.Number(area / 1000000) + "");

                        } else {
                            tv_map_measure_unit.setText(getResources().getString(R.string.str_map_mea_area2));
                            tv_map_measure_label.setText((int) area + "");

                        }


                    }

                } else if (mCurrentModel == MODEL_DOWNLOAD_MAP) {
                    // Download mode draws the same polygon as the area tool but computes nothing;
                    // its points become the bounds in downLoadOfflineMap.
                    tv_measure_label.setVisibility(View.GONE);

                    Icon icon1 = IconFactory.getInstance(TKMapActivity.this).fromResource(R.drawable.icon_circle);
                    MarkerOptions marker1 = new MarkerOptions().position(point)
                            .icon(icon1);
                    Marker marker = mapboxMap.addMarker(marker1);
                    mesureMarker.add(marker);
                    mapboxMap.removePolygon(measureAreaPolygonOption.getPolygon());
                    measurePoints.add(point);
                    measureAreaPolygonOption = new PolygonOptions().fillColor(0x190F73EE).strokeColor(0xFF0F73EE);

                    measureAreaPolygonOption.addAll(measurePoints);
                    mapboxMap.addPolygon(measureAreaPolygonOption);

                }

            }
        });
        // Drawing that needed the map happens now: the current project, the plans linked to it,
        // the offline-map outlines, and then any project queued by outSideOpenKMlFile.
        addProjectData();
        setAboutPlanData(true);
        addOfflineMapBounds();
        if (mPendingProject != null)
            addProjectDataToMap(mPendingProject);

        // If the GPS provider is switched off, the system location settings screen opens when the
        // map becomes ready.
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (locationManager == null)
            return;
        // 判断GPS模块是否开启，如果没有则开启
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

    }


    /**
     * Last heading the compass image was rotated to, in degrees from 0 to 360; the sensor callback
     * measures new readings against it.
     */
    private float currentAzimuth;

    /**
     * Asks for wind data at most once every 30 seconds; fixes at 0 s, 10 s and 31 s send requests
     * at 0 s and 31 s only. The time is stamped before the call, so a failed request also waits
     * out the full interval.
     */
    private void getWindSpeed(double latitude, double longitude) {


        if (System.currentTimeMillis() - lastSpeedTime < 30000)
            return;
        lastSpeedTime = System.currentTimeMillis();
        FreemesoServiceUtil.getWindSpeed(this, latitude, longitude, new ServerNoLoadingCallBack<List<Object>>(this, new GatewayModelArrayParser2(Object.class)) {
            @Override
            public void onSuccess(int code, List<Object> objectList) {
                super.onSuccess(code, objectList);
                // The first list element is parsed as a JSON array, and only a three-element array
                // is used; its third value is shown as the speed in m/s.
                if (objectList != null && objectList.size() > 0 && StringUtil.notNull(objectList.get(0).toString())) {
                    JSONArray jsonArray = JSONArray.parseArray(objectList.get(0).toString());
                    if (jsonArray.size() == 3) {
                        String v = jsonArray.get(2).toString();
                        tv_speed.setText(v + " m/s");

                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException ioException) {
                super.onFailure(call, ioException);
            }
        });
    }

    /**
     * Filters a fix, adds its distance to the project mileage, appends it to the live trace (and
     * to the road line while a road is open) and stores it as a TraceModel. ConstantValues.lastLoc
     * carries the previous accepted fix between calls.
     */
    private void dealTrace(AMapLocation aMapLocation) {
        // NEED_RECORD_TRACE is set by onPause while tracing and cleared by onResume, so fixes that
        // arrive in between are skipped here.
        if (ConstantValues.NEED_RECORD_TRACE)
            return;
        if (aMapLocation == null)
            return;
        LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());

        // The first fix of a run only sets lastLoc; later fixes must pass NoiseFilterUtil, and a
        // null result drops the fix without touching lastLoc.
        if (ConstantValues.lastLoc != null) {
            LatLng physicLatLng = NoiseFilterUtil.filterNoise(new LatLng(ConstantValues.lastLoc.getLatitude(), ConstantValues.lastLoc.getLongitude()), aMapLocation, scanSpan);
            if (physicLatLng == null) {
                return;


            }
            double dis = AMapUtils.calculateLineDistance(new com.amap.api.maps.model.LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()), new com.amap.api.maps.model.LatLng(ConstantValues.lastLoc.getLatitude(), ConstantValues.lastLoc.getLongitude()));
            // A move under 1 m with accuracy worse than 100 m counts as noise: 0.4 m at 150 m
            // accuracy is dropped, 0.4 m at 20 m accuracy is kept.
            if (dis < 1 && aMapLocation.getAccuracy() > 100) {
                return;
            }

            // Mileage grows by the distance in meters from the previous accepted fix and is shown
            // truncated, so 1234.7 shows as 1234.
            ConstantValues.currentMiles += dis;
            tv_miles_bar.setText((int) ConstantValues.currentMiles + "");
            ConstantValues.lastLoc = aMapLocation;
        } else {
            ConstantValues.lastLoc = aMapLocation;
        }
        // The drawn point is in map coordinates, while the TraceModel row below keeps the raw
        // WGS-84 values.
        Point point;
        if (ConstantValues.CURRENT_COORD_TYPE == ConstantValues.MAP_COORD_TYPE_GPS) {
            point = com.mapbox.geojson.Point.fromLngLat(aMapLocation.getLongitude(), aMapLocation.getLatitude());
        } else {
            point = CoordinateConverter.WGS2GCjPoint(aMapLocation.getLongitude(), aMapLocation.getLatitude());
        }
        traceFeatures.add(point);
        // creatLine replaces the whole GeoJSON of the "trace" source with every collected point on
        // each fix.
        creatLine(traceFeatures, traceSourceId, ConstantValues.CURRENT_TRACE_WIDTH, Color.parseColor(ConstantValues.CURRENT_TRACE_COLOR));


        // While a road is open the same point is appended to its line, drawn without the arrow
        // layer.
        if (isRuningRoad) {
            roadTraceList.add(point);
            creatLine(roadTraceList, mCurrentRoadProjectId, ConstantValues.CURRENT_TRACE_WIDTH, Color.parseColor(ConstantValues.CURRENT_TRACE_COLOR), false);
        }
        TraceModel traceModel = new TraceModel();
        traceModel.setAlt(aMapLocation.getAltitude());
        traceModel.setLat(latLng.getLatitude());
        traceModel.setLon(latLng.getLongitude());
        // An empty uid is reloaded from preferences so each stored trace row gets an owner.
        if (StringUtil.isNull(ConstantValues.CURRENT_UID)) {
            ConstantValues.CURRENT_UID = SPLightweightDBUtil.getInstance().getStringData("uid", null);
        }
        traceModel.setUid(ConstantValues.CURRENT_UID);
        // Each row is tagged with CURRENT_TRACE_ID, which is set from TraceModel.quearyAllCount
        // whenever recording starts or resumes.
        traceModel.setPhase_id(ConstantValues.CURRENT_TRACE_ID);
        TraceModel.insert(traceModel);
    }

    /**
     * On devices whose manufacturer string matches, and only while the app is not exempt from
     * battery optimization, shows a tip whose cancel button opens that vendor's app power settings
     * screen.
     */
    private void isPowerSaveMode() {
        if (Build.MANUFACTURER.equals("Xiaomi")) {
            // powerManager is assigned in initView, which runs before this delayed task.
            if (powerManager != null && !powerManager.isIgnoringBatteryOptimizations("com.mirezo.freemeso")) {
                TipDialog tipDialog = new TipDialog(this);
                tipDialog.show();
                tipDialog.setOnCancelClickListener(new TipDialog.OnClickListener() {
                    @Override
                    public void onCancelClick() {
                        tipDialog.dismiss();
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"));
                        intent.putExtra("package_name", "com.mirezo.freemeso");
                        intent.putExtra("package_label", "FreeMeso");
                        startActivityForResult(intent, 16 * 17);
                    }
                });

            }
        }
    }


    /**
     * Checkbox that holds or releases the screen wake lock; see initView.
     */
    private CheckBox iv_laup_setting;

    /**
     * Picks the project to resume: the id saved in preferences, else the first project with status
     * 0. It is loaded only if exactly one row has that id and its status is still 0;
     * endEditProject sets status 1, so ended projects are never resumed.
     */
    private void initData() {

        String p_id = SPLightweightDBUtil.getInstance().getCurrentProjectId();
        if (StringUtil.isNull(p_id)) {
            Vector<ProjectModel> datas = ProjectModel.selectByStatus(0);
            if (datas != null && datas.size() > 0) {
                p_id = datas.get(0).getId();
            }
        }


        if (StringUtil.notNull(p_id)) {
            Vector<ProjectModel> pids = ProjectModel.selectByID(p_id);
            if (pids.size() == 1 && pids.get(0).getStatus() == 0) {
                ConstantValues.CURRENT_PROJECT_ID = p_id;
                mcurrentProjectModel = pids.get(0);
                // The project's colors and width become the global drawing defaults, and the
                // settings swatches are repainted with its trace color.
                ConstantValues.CURRENT_POINT_COLOR = mcurrentProjectModel.getPoint_color();
                ConstantValues.CURRENT_TRACE_COLOR = mcurrentProjectModel.getLine_color();
                ConstantValues.CURRENT_TRACE_WIDTH = mcurrentProjectModel.getLine_width();
                GradientDrawable gd = (GradientDrawable) v_trace_color.getBackground();//获取drawable
                GradientDrawable gd1 = (GradientDrawable) v_trace_width.getBackground();//获取drawable
                // Both swatches take the trace color; only their corner radii differ, 2 dp and 3
                // dp.
                gd1.setCornerRadius(DeviceUtil.dp2px(2));
                gd.setCornerRadius(DeviceUtil.dp2px(3));
                gd1.setColor(Color.parseColor(ConstantValues.CURRENT_TRACE_COLOR));
                gd.setColor(Color.parseColor(ConstantValues.CURRENT_TRACE_COLOR));
                ConstantValues.CURRENT_NAME = mcurrentProjectModel.getName();
                // The stored length is in seconds and the timer counts milliseconds, so 95 s
                // becomes 95000.
                currentSecond = mcurrentProjectModel.getTime_length() * 1000;
                ConstantValues.currentMiles = mcurrentProjectModel.getMiles();
                tv_miles_bar.setText((int) ConstantValues.currentMiles + "");
                tv_time_bar.setText(getFormatHMS(currentSecond));
                // The preference keyed by the bare project id holds 0 while recording and 1 while
                // paused, as written by the pause and continue clicks.
                int status = SPLightweightDBUtil.getInstance().getIntData(p_id, 0);

                // road_status_ plus the project id is 1 while a road is open, as written by
                // roadActionDeal; the open road's id comes back from road_id_ plus the project id.
                int road_status = SPLightweightDBUtil.getInstance().getIntData("road_status_" + p_id, 0);

                if (road_status == 0) {//未开启轨迹
                    iv_road_action.setImageResource(R.drawable.icon_road_start);
                    isRuningRoad = false;
                } else {
                    isRuningRoad = true;
                    iv_road_action.setImageResource(R.drawable.icon_road_end);
                    ConstantValues.CURRENT_ROAD_ID = SPLightweightDBUtil.getInstance().getStringData("road_id_" + ConstantValues.CURRENT_PROJECT_ID, "");

                }

                // A recording project restarts the record service, slides the bottom bar up from
                // 110 px and starts the one-second timer; a paused one shows the pause panel and
                // parks the bar off screen at 1000 px.
                if (status == 0) {
                    ApplicationEx.instance.startRecordService();
                    rl_main_botton_tool.setVisibility(View.GONE);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(rl_main_botton_bar, "translationY", 110, 0f);
                    animator.setDuration(300);
                    animator.start();
                    isPause = false;
                    isNeedTrace = true;
                    // A fresh trace id is taken from the stored trace count, so fixes after a
                    // restart are tagged apart from earlier ones.
                    ConstantValues.CURRENT_TRACE_ID = "" + TraceModel.quearyAllCount(ConstantValues.CURRENT_PROJECT_ID);
                    mhandle.post(timeRunable);
                    ll_road_action.setVisibility(View.VISIBLE);
                } else {
                    isNeedTrace = false;
                    isPause = true;
                    ll_pointing_pause.setVisibility(View.VISIBLE);
                    rl_main_botton_tool.setVisibility(View.VISIBLE);
                    rl_main_botton_bar.setTranslationY(1000);
                    ll_road_action.setVisibility(View.GONE);

                }


            }
        }


    }

    /**
     * Maps a point type from 0 to 5 to its marker icon; isDo false picks the _m1 variants. Any
     * other type keeps the default icon_cft_m in both branches, so type 7 with isDo false still
     * gets icon_cft_m.
     */
    private Icon getPointIcon(int pointType, boolean isDo, boolean isRoad) {
        Icon icon = IconFactory.getInstance(TKMapActivity.this).fromResource(R.drawable.icon_cft_m);
        if (!isDo) {
            switch (pointType) {
                case 1:
                    icon = IconFactory.getInstance(TKMapActivity.this).fromResource(R.drawable.icon_cft_m1);
                    break;
                case 0:
                    icon = IconFactory.getInstance(TKMapActivity.this).fromResource(R.drawable.icon_fj_m1);
                    break;
                case 2:
                    icon = IconFactory.getInstance(TKMapActivity.this).fromResource(R.drawable.icon_zaw_m1);
                    break;
                case 3:
                    icon = IconFactory.getInstance(TKMapActivity.this).fromResource(R.drawable.icon_dljt_m1);
                    break;
                case 4:
                    icon = IconFactory.getInstance(TKMapActivity.this).fromResource(R.drawable.icon_qt_m1);
                    break;
                case 5:
                    icon = IconFactory.getInstance(TKMapActivity.this).fromResource(R.drawable.icon_dlfjd_m1);
                    break;
            }

        } else {
            switch (pointType) {
                case 1:
                    icon = IconFactory.getInstance(TKMapActivity.this).fromResource(R.drawable.icon_cft_m);
                    break;
                case 0:
                    icon = IconFactory.getInstance(TKMapActivity.this).fromResource(R.drawable.icon_fj_m);
                    break;
                case 2:
                    icon = IconFactory.getInstance(TKMapActivity.this).fromResource(R.drawable.icon_zaw_m);
                    break;
                case 3:
                    icon = IconFactory.getInstance(TKMapActivity.this).fromResource(R.drawable.icon_dljt_m);
                    break;
                case 4:
                    icon = IconFactory.getInstance(TKMapActivity.this).fromResource(R.drawable.icon_qt_m);
                    break;
                case 5:
                    icon = IconFactory.getInstance(TKMapActivity.this).fromResource(R.drawable.icon_dlfjd_m);
                    break;

            }
        }


        return icon;

    }

    /**
     * Returns the isDo=true icon for a point type.
     */
    private Icon getPointIcon(int pointType) {
        return getPointIcon(pointType, true, false);
    }


    /**
     * Binds the views, makes this activity their click listener, and wires the drawer lists, the
     * wake-lock checkbox, the long-press end action and the uid migration request. initData and
     * onMapReady read these fields, so this must run first.
     */
    private void initView() {
        tv_speed = findViewById(R.id.tv_speed);
        ll_layer_map = findViewById(R.id.ll_layer_map);
        ll_layer_image = findViewById(R.id.ll_layer_image);
        sdv_layer_map = findViewById(R.id.sdv_layer_map);
        sdv_layer_image = findViewById(R.id.sdv_layer_image);
        tv_layer_map = findViewById(R.id.tv_layer_map);
        tv_layer_image = findViewById(R.id.tv_layer_image);
        ll_layer_map.setOnClickListener(this);
        ll_layer_image.setOnClickListener(this);
        ll_main_touch_bar = findViewById(R.id.ll_main_touch_bar);
        iv_road_action = findViewById(R.id.iv_road_action);
        mapView = findViewById(R.id.mapView);
        ll_road_action = findViewById(R.id.ll_road_action);
        ll_road_action.setOnClickListener(this);
        v_offline_map = findViewById(R.id.v_offline_map);
        v_tools = findViewById(R.id.v_tools);
        ll_mapLayer = findViewById(R.id.ll_mapLayer);
        sv_layers = findViewById(R.id.sv_layers);
        ll_layer = findViewById(R.id.ll_layer);
        ll_tools = findViewById(R.id.ll_tools);
        ll_watch = findViewById(R.id.ll_watch);
        ll_search = findViewById(R.id.ll_search);
        ll_offline_map = findViewById(R.id.ll_offline_map);
        main_left_drawer_layout = findViewById(R.id.main_left_drawer_layout);
        main_drawer_layout = findViewById(R.id.main_drawer_layout);
        // The drawer is locked closed, so only openLeftLayout opens it; swiping from the edge does
        // nothing.
        main_drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        main_left_drawer_layout.setOnClickListener(this);
        main_drawer_layout.setOnClickListener(this);

        ll_tools.setOnClickListener(this);
        ll_watch.setOnClickListener(this);
        ll_layer.setOnClickListener(this);
        ll_search.setOnClickListener(this);
        ll_offline_map.setOnClickListener(this);
        iv_map_location = findViewById(R.id.iv_map_location);
        iv_map_location.setOnClickListener(this);
        iv_map_direction = findViewById(R.id.iv_map_direction);
        iv_map_direction.setOnClickListener(this);
        iv_user = findViewById(R.id.iv_user);
        iv_user.setOnClickListener(this);
        tv_lon = findViewById(R.id.tv_lon);
        tv_lat = findViewById(R.id.tv_lat);
        tv_altitude = findViewById(R.id.tv_altitude);
        mapScaleview = findViewById(R.id.mapScaleview);
        compassView = findViewById(R.id.zhinazhenView);
        tv_compass_label = findViewById(R.id.tv_compass_label);
        tv_accuracy = findViewById(R.id.tv_accuracy);
        tv_gps = findViewById(R.id.tv_gps);
        iv_gps = findViewById(R.id.iv_gps);
        rl_main_botton_tool = findViewById(R.id.rl_main_botton_tool);
        rl_main_botton_bar = findViewById(R.id.rl_main_botton_bar);
        tv_measure_label = findViewById(R.id.tv_measure_label);
        recycleView = findViewById(R.id.recycleView);
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        // The plan list and the project list each get their own KMZFileAdapter, built with 2 and 3
        // respectively and no data yet; setAboutPlanData fills them.
        planKmzFileAdapter = new KMZFileAdapter(null, 2, this);
        recycleView.setAdapter(planKmzFileAdapter);
        recycleView_project = findViewById(R.id.recycleView_project);
        recycleView_project.setLayoutManager(new LinearLayoutManager(this));
        projectKmzFileAdapter = new KMZFileAdapter(null, 3, this);
        recycleView_project.setAdapter(projectKmzFileAdapter);
        ll_left_layer_plan = findViewById(R.id.ll_left_layer_plan);
        ll_left_layer_project = findViewById(R.id.ll_left_layer_project);
        iv_plan_arrow = findViewById(R.id.iv_plan_arrow);
        iv_project_arrow = findViewById(R.id.iv_project_arrow);
        // Tapping a header folds or unfolds its list and turns its arrow between 0 and 90 degrees.
        ll_left_layer_plan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recycleView.getVisibility() == View.VISIBLE) {
                    recycleView.setVisibility(View.GONE);
                    iv_plan_arrow.setRotation(0);

                } else {
                    recycleView.setVisibility(View.VISIBLE);
                    iv_plan_arrow.setRotation(90);

                }
            }
        });
        ll_left_layer_project.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recycleView_project.getVisibility() == View.VISIBLE) {
                    recycleView_project.setVisibility(View.GONE);
                    iv_project_arrow.setRotation(0);

                } else {
                    recycleView_project.setVisibility(View.VISIBLE);
                    iv_project_arrow.setRotation(90);

                }
            }
        });
        // Toggling a plan: hiding unlinks it from the current project and removes its markers and
        // lines; showing links it and draws its KML again. The flag is flipped last, after the
        // branch has read the old value.
        planKmzFileAdapter.setmOnShowLister(new KMZFileAdapter.OnShowLister() {
            @Override
            public void OnShow(PlanModel planModel) {
                if (planModel.isShow()) {
                    ProjectPlanModel.delete(planModel.getId(), ConstantValues.CURRENT_PROJECT_ID);
                    // KML markers carry the plan id as title, so this removes the markers of this
                    // plan.
                    for (Marker marker : mAboutMarkers) {
                        if (marker.getTitle().equals(planModel.getId())) {
                            marker.remove();
                        }
                    }
                    if (mAboutTraces != null && mAboutTraces.size() > 0) {
                        // Keys are gathered during the walk and deleted afterwards, because
                        // removing entries from a HashMap while its iterator runs throws
                        // ConcurrentModificationException.
                        Iterator<Map.Entry<String, Polyline>> iterator = mAboutTraces.entrySet().iterator();
                        List<String> removeKeys = new ArrayList<>();
                        while (iterator.hasNext()) {
                            String key = iterator.next().getValue().getId() + planModel.getId();
                            Polyline polyline = mAboutTraces.get(key);
                            if (polyline != null) {
                                polyline.remove();
                            }
                            removeKeys.add(key);
                        }
                        for (String key : removeKeys) {
                            mAboutTraces.remove(key);
                        }

                    }

                } else {
                    ProjectPlanModel ppm = new ProjectPlanModel();
                    ppm.setPlan_id(planModel.getId());
                    ppm.setProject_id(ConstantValues.CURRENT_PROJECT_ID);
                    ProjectPlanModel.insert(ppm);
                    addKMLFile(planModel.getLocal_url(), planModel.getId());

                }
                planModel.setShow(!planModel.isShow());

            }

            @Override
            public void OnShow(ProjectModel projectModel) {

            }
        });
        // Toggling a project flips its flag first, then either draws it or removes its point
        // markers, road-point markers, trace line and road lines.
        projectKmzFileAdapter.setmOnShowLister(new KMZFileAdapter.OnShowLister() {
            @Override
            public void OnShow(ProjectModel projectModel) {

                projectModel.setShow(!projectModel.isShow());
                if (projectModel.isShow()) {
                    addProjectDataToMap(projectModel);
                } else {
                    // Markers are matched by snippet, which holds the point id for both kinds of
                    // point.
                    List<Marker> markerList = mapboxMap.getMarkers();
                    Vector<ProjectPointModel> ppmdatas = ProjectPointModel.quearyAllByProjectID(projectModel.getId());
                    Vector<ProjectRoadPointModel> ppmdatas1 = ProjectRoadPointModel.quearyAllByProjectID(projectModel.getId());
                    for (ProjectPointModel pointModel : ppmdatas) {
                        for (Marker marker : markerList) {
                            if (pointModel.getId().equals(marker.getSnippet())) {
                                marker.remove();
                            }
                        }
                    }
                    for (ProjectRoadPointModel pointModel : ppmdatas1) {
                        for (Marker marker : markerList) {
                            if (pointModel.getId().equals(marker.getSnippet())) {
                                marker.remove();
                            }
                        }
                    }

                    // The trace line uses the project id as its source id and each road line its
                    // own id, as drawn in addProjectDataToMap and addRoadData.
                    removeDataForMap(projectModel.getId());
                    Vector<ProjectRoadLineModel> datas = ProjectRoadLineModel.quearyAllByProjectID(projectModel.getId());
                    for (ProjectRoadLineModel p : datas) {
                        removeDataForMap(p.getId());
                    }
                }
            }

            @Override
            public void OnShow(PlanModel planModel) {

            }
        });
        tv_compass_label.setVisibility(View.INVISIBLE);
        v_desigin_progect = findViewById(R.id.v_desigin_progect);
        v_desigin_progect.setOnClickListener(this);
        v_do_progect = findViewById(R.id.v_do_progect);
        v_do_progect.setOnClickListener(this);
        ll_setting = findViewById(R.id.ll_setting);
        ll_setting_bar = findViewById(R.id.ll_setting_bar);
        ll_pause_bar = findViewById(R.id.ll_pause_bar);
        ll_point_bar = findViewById(R.id.ll_point_bar);
        tv_time_bar = findViewById(R.id.tv_time_bar);
        tv_miles_bar = findViewById(R.id.tv_miles_bar);
        ll_setting_bar.setOnClickListener(this);
        ll_pause_bar.setOnClickListener(this);
        ll_point_bar.setOnClickListener(this);
        ll_pointing_pause = findViewById(R.id.ll_pointing_pause);
        ll_pointing_end = findViewById(R.id.ll_pointing_end);
        ll_pointing_go = findViewById(R.id.ll_pointing_go);
        ll_pointing_end.setOnClickListener(this);
        ll_pointing_go.setOnClickListener(this);
        rl_main_botton = findViewById(R.id.rl_main_botton);
        view_map_measture_bar = findViewById(R.id.view_map_measture_bar);
        tv_map_measure_label = findViewById(R.id.tv_map_measure_label);
        tv_map_measure_unit = findViewById(R.id.tv_map_measure_unit);
        iv_map_measure_redo = findViewById(R.id.iv_map_measure_redo);
        iv_map_measure_redo.setOnClickListener(this);
        view_map_download_bar = findViewById(R.id.view_map_download_bar);
        iv_map_download_redo = findViewById(R.id.iv_map_download_redo);
        iv_map_download = findViewById(R.id.iv_map_download);
        iv_map_download_redo.setOnClickListener(this);
        iv_map_download.setOnClickListener(this);
        iv_model_back = findViewById(R.id.iv_model_back);
        iv_model_back.setOnClickListener(this);

        ll_trace_width_setting = findViewById(R.id.ll_trace_width_setting);
        ll_trace_color_setting = findViewById(R.id.ll_trace_color_setting);
        ll_point_color_setting = findViewById(R.id.ll_point_color_setting);
        iv_laup_setting = findViewById(R.id.iv_laup_setting);
        v_point_color = findViewById(R.id.v_point_color);
        v_trace_color = findViewById(R.id.v_trace_color);
        v_trace_width = findViewById(R.id.v_trace_width);
        ll_trace_width_setting.setOnClickListener(this);
        ll_trace_color_setting.setOnClickListener(this);
        ll_point_color_setting.setOnClickListener(this);
        // Kept for isPowerSaveMode, which runs after this in the delayed startup task.
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // The wake lock is taken when the activity opens, and the checkbox starts checked.
        // Unchecking releases the lock; checking takes it again. onDestroy releases a held lock.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
        wakeLock.acquire();
        iv_laup_setting.setChecked(true);
        iv_laup_setting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    wakeLock.acquire();
                } else {
                    wakeLock.release();
                }


            }
        });
        main_drawer_layout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {

            }

            // Closing the drawer also hides the settings panel, so the next open shows only the
            // panel the triggering click makes visible.
            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                ll_setting.setVisibility(View.GONE);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        // Ending a project needs a long press; a short tap only shows a hint in onClick. After
        // ending, the current fix is reverse-geocoded and logged. Returning false leaves the press
        // unconsumed, so the regular click also fires when the finger lifts.
        ll_pointing_end.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                endEditProject();
                AMapLocation mAMapLocation = LocationUtil.getInstance().getmCurrentLocation();
                if (mAMapLocation != null)
                    getPointMsg(mAMapLocation.getLongitude(), mAMapLocation.getLatitude());
                return false;
            }
        });
        // Asks the server for an earlier uid; when one comes back, stored projects and contacts
        // under it are moved to the current uid.
        FreemesoServiceUtil.getOldUID(this, new ServerNoLoadingCallBack<String>(TKMapActivity.this, new GatewayModelParser2(String.class)) {
            @Override
            public void onSuccess(int code, String uid) {
                if (StringUtil.notNull(uid)) {
                    // The callback receives raw JSON text, whose data field holds the earlier uid.
                    JSONObject jsonObject = JSONObject.parseObject(uid);
                    String data = jsonObject.getString("data");
                    if (StringUtil.notNull(data)) {
                        ProjectModel.updateUIDByUID(data,ConstantValues.CURRENT_UID);
                        ContactsModel.updateUIDByUID(data,ConstantValues.CURRENT_UID);

                    }
                }
                // The superclass callback runs after the migration, not before.
                super.onSuccess(code, uid);
            }
        });
    }

    /**
     * Reverse-geocodes a point through FreemesoServiceUtil and passes the address parts with the
     * coordinates to ZhuGeTools.addPointTrack. A missing level or a failed request still sends the
     * coordinates, with empty address fields.
     */
    private void getPointMsg(double longitude, double latitude) {
        FreemesoServiceUtil.getTDTMsgByLocation(TKMapActivity.this, longitude, latitude, new ServerCallBack<JSONObject>(this, new JSONObjectParser()) {
            @Override
            public void onSuccess(int code, JSONObject jsonObject) {
                super.onSuccess(code, jsonObject);
                if (jsonObject != null && jsonObject.get("result") != null) {
                    String result = jsonObject.get("result").toString();
                    if (StringUtil.notNull(result)) {
                        // result is itself JSON text, and its addressComponent field is parsed
                        // once more for each part below.
                        String addressmsg = JSONObject.parseObject(result).getString("addressComponent");
                        if (StringUtil.notNull(addressmsg)) {
                            String nation = JSONObject.parseObject(addressmsg).getString("nation");
                            String address = JSONObject.parseObject(addressmsg).getString("address");
                            String city = JSONObject.parseObject(addressmsg).getString("city");
                            String province = JSONObject.parseObject(addressmsg).getString("province");
                            String road = JSONObject.parseObject(addressmsg).getString("road");
                            String poi = JSONObject.parseObject(addressmsg).getString("poi");

                            ZhuGeTools.addPointTrack(address, longitude + "", latitude + "", nation, province, city, road, poi);

                        } else {
                            ZhuGeTools.addPointTrack("", longitude + "", latitude + "", "", "", "", "", "");
                        }

                    } else {
                        ZhuGeTools.addPointTrack("", longitude + "", latitude + "", "", "", "", "", "");
                    }

                } else {
                    ZhuGeTools.addPointTrack("", longitude + "", latitude + "", "", "", "", "", "");
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                ZhuGeTools.addPointTrack("", longitude + "", latitude + "", "", "", "", "", "");
            }
        });
    }

    /**
     * Ends the current recording: closes an open road, stops the timer and tracing, writes end
     * time, status 1, duration in seconds and mileage to the project, clears the saved project id,
     * stops the record service and adds the project to the viewable list.
     */
    private void endEditProject() {

        // An open road is closed first through the same path as the road button, so its end point
        // and length are saved and its attribute screen opens.
        if (isRuningRoad)
            roadActionDeal();
        ll_road_action.setVisibility(View.GONE);
        isNeedTrace = false;
        isPause = true;
        mhandle.removeCallbacks(timeRunable);
        ll_pointing_pause.setVisibility(View.GONE);
        Vector<ProjectModel> pids = ProjectModel.selectByID(ConstantValues.CURRENT_PROJECT_ID);
        if (pids.size() == 1) {
            pids.get(0).setEnd_time((int) (System.currentTimeMillis() / 1000));
            pids.get(0).setStatus(1);
            // currentSecond is in milliseconds; 3600500 is stored as 3600.
            pids.get(0).setTime_length((int) currentSecond / 1000);
            pids.get(0).setMiles((float) ConstantValues.currentMiles);
            if (StringUtil.isNull(pids.get(0).getUid())) {
                ConstantValues.CURRENT_UID = SPLightweightDBUtil.getInstance().getStringData("uid", null);
                pids.get(0).setUid(ConstantValues.CURRENT_UID);
            }
            ProjectModel.update(pids.get(0));
            // Clearing the saved id keeps initData from resuming this project on the next start.
            SPLightweightDBUtil.getInstance().saveCurrentProjectId("");
        }

        // Removes the record or pause flag stored under the project id.
        SPLightweightDBUtil.getInstance().remove(ConstantValues.CURRENT_PROJECT_ID);
        ApplicationEx.instance.stopRecordService();
        if (projectKmzFileAdapter != null) {
            if (projectKmzFileAdapter.getProjectDatas() == null) {
                projectKmzFileAdapter.setProjectDatas(new ArrayList<ProjectModel>());
            }
            if (mcurrentProjectModel != null) {
                // The ended project is listed as shown, since its markers and trace remain on the
                // map.
                mcurrentProjectModel.setShow(true);
            }
            projectKmzFileAdapter.getProjectDatas().add(mcurrentProjectModel);
            projectKmzFileAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Screen-dim wake lock created in initView; the checkbox toggles it and onDestroy releases it
     * if held.
     */
    private PowerManager.WakeLock wakeLock;
    private PowerManager powerManager;
    private LinearLayout ll_setting, ll_setting_bar, ll_pause_bar;
    private LinearLayout ll_trace_width_setting, ll_trace_color_setting, ll_point_color_setting;
    private View v_desigin_progect, v_do_progect;


    //新建工程并开始任务
    private void startNewProject(String projectName, String manager) {
        // Starts a fresh project: clears the map's annotations, starts recording, saves a
        // ProjectModel under a new UUID with the current style defaults, and resets time, mileage,
        // last fix and trace points.
        if (mapboxMap == null)
            return;
        // clear() removes the markers and annotation lines left from earlier projects and plans
        // before recording begins.
        mapboxMap.clear();
        ApplicationEx.instance.startRecordService();
        ProjectModel projectModel = new ProjectModel();
        ConstantValues.CURRENT_PROJECT_ID = UUID.randomUUID().toString();
        // The id is saved at once, so initData resumes this project after a restart.
        SPLightweightDBUtil.getInstance().saveCurrentProjectId(ConstantValues.CURRENT_PROJECT_ID);
        projectModel.setId(ConstantValues.CURRENT_PROJECT_ID);
        projectModel.setLine_color(ConstantValues.CURRENT_TRACE_COLOR);
        projectModel.setLine_width(ConstantValues.CURRENT_TRACE_WIDTH);
        projectModel.setPoint_color(ConstantValues.CURRENT_POINT_COLOR);
        projectModel.setName(projectName);
        projectModel.setManager(manager);
        projectModel.setUid(ConstantValues.CURRENT_UID);
        ProjectModel.insert(projectModel);
        mcurrentProjectModel = projectModel;
        isNeedTrace = true;

        ConstantValues.CURRENT_TRACE_ID = "" + TraceModel.quearyAllCount(ConstantValues.CURRENT_PROJECT_ID);
        rl_main_botton_tool.setVisibility(View.GONE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(rl_main_botton_bar, "translationY", 110, 0f);
        animator.setDuration(300);
        animator.start();
        ll_road_action.setVisibility(View.VISIBLE);
        currentSecond = 0l;
        ConstantValues.currentMiles = 0d;
        // lastLoc is cleared, so the first fix of the new project adds no distance.
        ConstantValues.lastLoc = null;
        // The live trace starts empty; the next accepted fix redraws the "trace" source with one
        // point.
        traceFeatures.clear();
        isPause = false;
        mhandle.post(timeRunable);
        tv_miles_bar.setText((int) ConstantValues.currentMiles + "");


    }

    //查看图层中的kml文件信息
    private void getKmz(ProjectModel projectModel) {
        //下载文件到本地
        File parent = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/freeMeso/file");
        // Ensures a local .kml for the project under freeMeso/file on external storage: an
        // existing file is drawn at once, otherwise an empty file is created and the download
        // fills it before drawing.
        if (!parent.exists()) {
            parent.mkdirs();
        }
        File file = new File(parent, projectModel.getId() + ".kml");
        if (!file.exists()) {

            try {
                file.createNewFile();
            } catch (IOException e) {
                ToastUtil.showToast("下载文件创建失败！");
                e.printStackTrace();
            }
            FreemesoServiceUtil.getProjectKMZDownload(ApplicationEx.instance, projectModel.getId(), new OkCallback<File>(new FileParser(file)) {
                @Override
                public void onSuccess(int code, File file) {
                    addKMLFile(file.getAbsolutePath(), projectModel);
                }

                @Override
                public void onFailure(Throwable e) {
                }
            });
        } else {
            addKMLFile(file.getAbsolutePath(), projectModel);
        }

    }

    private View v_point_color, v_trace_color, v_trace_width;

    /**
     * Type 0 highlights the imagery tile and loads style5, the style onMapReady starts with; any
     * other type highlights the map tile and loads style4.
     */
    private void changeLayer(int type) {
        if (mapboxMap == null)
            return;
        if (type == 0) {//影像图
            sdv_layer_image.setBackgroundResource(R.drawable.bg_blue_4r);
            sdv_layer_map.setBackground(null);
            tv_layer_image.setTextColor(getResources().getColor(R.color.blue));
            tv_layer_map.setTextColor(getResources().getColor(R.color.color_ff020433));
            mapboxMap.setStyleUrl("asset://style5.json");
        } else {
            sdv_layer_image.setBackground(null);
            sdv_layer_map.setBackgroundResource(R.drawable.bg_blue_4r);
            tv_layer_map.setTextColor(getResources().getColor(R.color.blue));
            tv_layer_image.setTextColor(getResources().getColor(R.color.color_ff020433));
            mapboxMap.setStyleUrl("asset://style4.json");

        }
    }

    /*mesureMarker  测量需要用到的点的集合   measuer_points 测量离点集合
     * measuerPolygenOptions 测量区域的多边形*/
    private PolygonOptions measureAreaPolygonOption;
    /**
     * Options for the distance polyline, set by setModel(MODEL_MEASURE_LINE) and rebuilt on each
     * vertex change so the drawn line can be reached through getPolyline().
     */
    private PolylineOptions measureLnePolylineOptions;
    private ImageView iv_model_back;
    /**
     * Vertices placed by the active tool, in map coordinates; setModel clears them on every mode
     * change.
     */
    private List<LatLng> measurePoints = new ArrayList<>();
    /**
     * Running measured distance in meters; the undo subtracts the last leg and setModel resets it.
     */
    private float measureLineValue = 0.0f;
    /**
     * Vertex markers of the active tool, in the order placed, so undo can remove the newest one.
     */
    private List<Marker> mesureMarker = new ArrayList<>();
    private TextView tv_map_measure_label, tv_map_measure_unit;
    private RelativeLayout rl_main_botton;
    private LinearLayout view_map_measture_bar, view_map_download_bar;
    private ImageView iv_map_measure_redo, iv_map_download_redo, iv_map_download;
    /**
     * The single marker shown by the long-press inspector, or null.
     */
    private Marker tempMarker;

    /**
     * Map tool modes; setModel switches the UI and each map tap branches on the current one.
     */
    private static final int MODEL_NORMAL = 0;
    private static final int MODEL_MEASURE_LINE = 1;
    private static final int MODEL_MEASURE_AREA = 2;
    private static final int MODEL_DOWNLOAD_MAP = 3;
    private int mCurrentModel = MODEL_NORMAL;//当前地图操作模式

    @Override
    public void onClick(final View v) {
        // Dispatches the toolbar and panel clicks by view id; most branches also log the action
        // through ZhuGeTools.addPointTrack.
        switch (v.getId()) {
            case R.id.ll_pointing_go:
                //process for trace
                isNeedTrace = true;
                isPause = false;
                ConstantValues.CURRENT_TRACE_ID = "" + TraceModel.quearyAllCount(ConstantValues.CURRENT_PROJECT_ID);
                mhandle.post(timeRunable);
                rl_main_botton_tool.setVisibility(View.GONE);

                ObjectAnimator animator = ObjectAnimator.ofFloat(rl_main_botton_bar, "translationY", 110, 0f);
                animator.setDuration(300);
                animator.start();
                SPLightweightDBUtil.getInstance().saveIntData(ConstantValues.CURRENT_PROJECT_ID, 0);
                ll_road_action.setVisibility(View.VISIBLE);

                ZhuGeTools.addPointTrack("打点_继续");
                break;
            case R.id.iv_model_back:
                setModel(MODEL_NORMAL);
                break;
            // Undo for the measuring tools removes the last vertex, its marker and its share of
            // the result.
            case R.id.iv_map_measure_redo:
                if (mapboxMap == null)
                    return;
                if (mCurrentModel == MODEL_MEASURE_LINE) {


                    int count1 = measurePoints.size();
                    // With two or more points the last leg is subtracted, so a total of 350 with a
                    // last leg of 120 becomes 230; with fewer the total is reset to 0.
                    if (count1 > 1) {
                        LatLng latLng1 = measurePoints.get(count1 - 1);
                        LatLng latLng2 = measurePoints.get(count1 - 2);
                        float distance1 = AMapUtils.calculateLineDistance(new com.amap.api.maps.model.LatLng(latLng1.getLatitude(), latLng1.getLongitude()), new com.amap.api.maps.model.LatLng(latLng2.getLatitude(), latLng2.getLongitude()));
                        measureLineValue = measureLineValue - distance1;
                    } else {
                        measureLineValue = 0.0f;
                    }
                    if (count1 > 0) {
                        measurePoints.remove(count1 - 1);
                    }
                    mapboxMap.removePolyline(measureLnePolylineOptions.getPolyline());
                    measureLnePolylineOptions = new PolylineOptions().width(2).color(0xFF0F73EE);

                    measureLnePolylineOptions.addAll(measurePoints);
                    mapboxMap.addPolyline(measureLnePolylineOptions);
                    tv_map_measure_label.setText((int) measureLineValue + "");
                    if (mesureMarker.size() > 0) {
                        mesureMarker.get(mesureMarker.size() - 1).remove();
                        mesureMarker.remove(mesureMarker.size() - 1);
                    }
                } else if (mCurrentModel == MODEL_MEASURE_AREA) {

                    // The area is recomputed from the remaining vertices; fewer than three shows 0
                    // in the small unit.
                    mapboxMap.removePolygon(measureAreaPolygonOption.getPolygon());
                    int count = measurePoints.size();
                    if (count > 0) {
                        measurePoints.remove(count - 1);
                        if (measurePoints.size() > 2) {
                            List<com.amap.api.maps.model.LatLng> latLngs = new ArrayList<>();
                            for (int i = 0; i < measurePoints.size(); i++) {
                                LatLng latLng = measurePoints.get(i);
                                latLngs.add(new com.amap.api.maps.model.LatLng(latLng.getLatitude(), latLng.getLongitude()));
                            }
                            float area = AMapUtils.calculateArea(latLngs);
                            if (area > 10000) {
                                tv_map_measure_unit.setText(getResources().getString(R.string.str_map_mea_area1));
                                tv_map_measure_label.setText(Utilities.Number(area / 1000000) + "");

                            } else {
                                tv_map_measure_unit.setText(getResources().getString(R.string.str_map_mea_area2));
                                tv_map_measure_label.setText((int) area + "");


                            }

                        } else {
                            tv_map_measure_label.setText("0");
                            tv_map_measure_unit.setText(getResources().getString(R.string.str_map_mea_area2));

                        }
                    }
                    measureAreaPolygonOption = new PolygonOptions().fillColor(0x190F73EE).strokeColor(0xFF0F73EE);

                    measureAreaPolygonOption.addAll(measurePoints);
                    mapboxMap.addPolygon(measureAreaPolygonOption);
                    if (mesureMarker.size() > 0) {
                        mesureMarker.get(mesureMarker.size() - 1).remove();
                        mesureMarker.remove(mesureMarker.size() - 1);
                    }
                }
                ZhuGeTools.addPointTrack("测量回退");
                break;
            case R.id.ll_pause_bar:


                // Pause stops trace updates; timeRunable stops reposting once isPause is true, and
                // 1 is written under the project id so initData restores the paused state.
                isNeedTrace = false;
                isPause = true;
                ll_road_action.setVisibility(View.GONE);
                ll_pointing_pause.setVisibility(View.VISIBLE);
                rl_main_botton_tool.setVisibility(View.VISIBLE);
                rl_main_botton_bar.setTranslationY(1000);

                SPLightweightDBUtil.getInstance().saveIntData(ConstantValues.CURRENT_PROJECT_ID, 1);
                ZhuGeTools.addPointTrack("打点_暂停");
                break;
            case R.id.ll_watch:
                ll_mapLayer.setVisibility(View.GONE);
                sv_layers.setVisibility(View.VISIBLE);
                ll_setting.setVisibility(View.GONE);
                // openLeftLayout closes the drawer when it is already open, so a second tap on the
                // same button hides it.
                openLeftLayout(v);
                ZhuGeTools.addPointTrack("点击查看");
                break;
            case R.id.ll_layer:
                ll_mapLayer.setVisibility(View.VISIBLE);
                sv_layers.setVisibility(View.GONE);
                ll_setting.setVisibility(View.GONE);
                openLeftLayout(v);
                ZhuGeTools.addPointTrack("点击涂层");
                break;
            case R.id.ll_search:
                ZhuGeTools.addPointTrack("点击搜索");
                new SearchDialog(TKMapActivity.this, mapView).show();
                break;
            case R.id.ll_layer_image:
                changeLayer(0);
                ZhuGeTools.addPointTrack("切换影像");
                break;
            case R.id.ll_layer_map:
                changeLayer(1);
                ZhuGeTools.addPointTrack("切换地图");
                break;
            case R.id.v_desigin_progect:
                Intent intent = new Intent(TKMapActivity.this, KMZFileActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                ZhuGeTools.addPointTrack("设计图层");
                break;
            case R.id.ll_offline_map:
                Intent intent_om = new Intent(TKMapActivity.this, OfflineMapActivity.class);
                startActivityForResult(intent_om, 16);
                ZhuGeTools.addPointTrack("点击离线地图");
                break;
            case R.id.ll_setting_bar:
                ll_setting.setVisibility(View.VISIBLE);
                ll_mapLayer.setVisibility(View.GONE);
                sv_layers.setVisibility(View.GONE);
                openLeftLayout(v);
                ZhuGeTools.addPointTrack("设置");
                break;
            case R.id.ll_trace_width_setting:
                // The width dialog starts from the current width; its callback saves the width to
                // the project and redraws the live trace.
                TraceWidthSettingDialog traceWidthSettingDialog = new TraceWidthSettingDialog(this, ConstantValues.CURRENT_TRACE_WIDTH + 0f);
                traceWidthSettingDialog.show();
                traceWidthSettingDialog.setonStartCallback(new TraceWidthSettingDialog.Callback() {
                    @Override
                    public void onStart(float t) {
                        Vector<ProjectModel> list = ProjectModel.selectByID(ConstantValues.CURRENT_PROJECT_ID);
                        if (list != null && list.size() == 1) {
                            // The float from the dialog is truncated, so 3.8 is saved as 3.
                            int w = (int) t;
                            list.get(0).setLine_width(w);
                            if (StringUtil.isNull(list.get(0).getUid())) {
                                ConstantValues.CURRENT_UID = SPLightweightDBUtil.getInstance().getStringData("uid", null);
                                list.get(0).setUid(ConstantValues.CURRENT_UID);
                            }
                            ProjectModel.update(list.get(0));
                            ConstantValues.CURRENT_TRACE_WIDTH = w;
                            creatLine(traceFeatures, traceSourceId, ConstantValues.CURRENT_TRACE_WIDTH, Color.parseColor(ConstantValues.CURRENT_TRACE_COLOR));

                        }
                    }
                });

                ZhuGeTools.addPointTrack("轨迹设置");
                break;
            case R.id.ll_trace_color_setting:
                Intent color_intent = new Intent(TKMapActivity.this, ColorSelectedActivity.class);
                color_intent.putExtra("color", ConstantValues.CURRENT_TRACE_COLOR);
                color_intent.putExtra("title", getResources().getString(R.string.str_map_setting_trace_close));
                // Handled in onActivityResult under request code 16*9.
                startActivityForResult(color_intent, 16 * 9);
                ZhuGeTools.addPointTrack("轨迹颜色设置");
                break;
            case R.id.ll_point_color_setting:
                Intent point_intent = new Intent(TKMapActivity.this, ColorSelectedActivity.class);
                point_intent.putExtra("color", ConstantValues.CURRENT_POINT_COLOR);
                point_intent.putExtra("title", getResources().getString(R.string.str_map_setting_point_color));
                // Handled in onActivityResult under request code 16*9+1, and only when the picker
                // returns RESULT_OK.
                startActivityForResult(point_intent, 16 * 9 + 1);
                ZhuGeTools.addPointTrack("轨迹点样式设置");
                break;
            case R.id.v_do_progect:
                BuildProgectDialog buildProgectDialog = new BuildProgectDialog(TKMapActivity.this);
                buildProgectDialog.show();
                buildProgectDialog.setonStartCallback(new BuildProgectDialog.Callback() {
                    @Override
                    public void onStart(String name, String manager) {
                        // The dialog returns a name and a manager, and startNewProject does
                        // nothing while the map is not ready.
                        startNewProject(name, manager);
                    }
                });
                ZhuGeTools.addPointTrack("新建工程");
                break;
            case R.id.ll_pointing_end:
                // A short tap only shows the hint; ending the project needs the long press set up
                // in initView.
                ToastUtil.showToast(getResources().getString(R.string.str_map_long_an_end));
                ZhuGeTools.addPointTrack("打点_结束");
                break;
            case R.id.iv_user:
                // Leaving this screen; onDestroy then releases the map view, the sensor, the
                // handler callbacks and the wake lock.
                finish();
                ZhuGeTools.addPointTrack("点击退出app");
                break;
            case R.id.iv_map_location:
                LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                if (locationManager == null)
                    return;
                // 判断GPS模块是否开启，如果没有则开启
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Intent intent_s = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    intent_s.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent_s);
                }
                // The button is marked selected; the next camera move clears it in onCameraChange.
                LocationUtil.getInstance().moveToCurrentLocation(TKMapActivity.this, mapView);
                iv_map_location.setSelected(true);
                ZhuGeTools.addPointTrack("点击定位到当前位置");
                break;
            case R.id.iv_map_direction:
                changeCompassStatus();
                ZhuGeTools.addPointTrack("指南针");
                break;
            case R.id.ll_point_bar:
                // New points are placed at the raw current fix; PointAttActivity reports back with
                // result code 32 to draw the marker.
                AMapLocation mAMapLocation = LocationUtil.getInstance().getmCurrentLocation();
                if (mAMapLocation != null) {
                    Intent intent_add_point = new Intent(TKMapActivity.this, PointAttActivity.class);
                    intent_add_point.putExtra("lon", mAMapLocation.getLongitude());
                    intent_add_point.putExtra("lat", mAMapLocation.getLatitude());
                    intent_add_point.putExtra("alt", mAMapLocation.getAltitude());
                    intent_add_point.putExtra("type", 0);
                    startActivityForResult(intent_add_point, 32);
                } else {
                    ToastUtil.showToast(getResources().getString(R.string.str_map_loc_error));

                }
                ZhuGeTools.addPointTrack("打点");
                break;
            case R.id.ll_road_action:
                roadActionDeal();
                break;
            case R.id.iv_map_download:
                OfflineMapLevelDialog dialog = new OfflineMapLevelDialog(TKMapActivity.this);
                dialog.show();
                dialog.setonStartCallback(new OfflineMapLevelDialog.Callback() {
                    @Override
                    public void onStart(int start, int end) {
                        // The points are handed over before setModel runs, because setModel clears
                        // measurePoints and downLoadOfflineMap returns early on an empty list.
                        downLoadOfflineMap(measurePoints, start, end);
                        setModel(MODEL_NORMAL);
                    }
                });
                ZhuGeTools.addPointTrack("离线地图下载");
                break;
            case R.id.iv_map_download_redo:
                //测量界面下载离线地图回退
                mapboxMap.removePolygon(measureAreaPolygonOption.getPolygon());
                int count = measurePoints.size();
                if (count > 0)
                    measurePoints.remove(count - 1);

                measureAreaPolygonOption = new PolygonOptions().fillColor(0x190F73EE).strokeColor(0xFF0F73EE);

                measureAreaPolygonOption.addAll(measurePoints);
                mapboxMap.addPolygon(measureAreaPolygonOption);
                if (mesureMarker.size() > 0) {
                    mesureMarker.get(mesureMarker.size() - 1).remove();
                    mesureMarker.remove(mesureMarker.size() - 1);
                }
                ZhuGeTools.addPointTrack("下载离线地图点击确认");
                break;
            case R.id.ll_tools:
                //测量模块
                ZhuGeTools.addPointTrack("点击工具");
                // The tools dialog switches into line or area measuring through setModel.
                ToolsDialog toolsDialog = new ToolsDialog(TKMapActivity.this);
                toolsDialog.show();
                toolsDialog.setOnMeasureClickLinster(new ToolsDialog.OnMeasureClickLinster() {
                    @Override
                    public void onMeasureLine() {
                        setModel(MODEL_MEASURE_LINE);

                    }

                    @Override
                    public void onMeasureArea() {
                        setModel(MODEL_MEASURE_AREA);
                    }
                });

                break;

        }
    }

    /**
     * Elapsed recording time in milliseconds, advanced by timeRunable in 1000 ms steps.
     */
    private long currentSecond = 0L;
    private TextView tv_miles_bar, tv_time_bar;
    private LinearLayout ll_road_action, ll_point_bar;

    /**
     * Starts or ends a road segment of the current project, and either way needs a current fix.
     * Starting seeds roadTraceList with the fix, saves a ProjectRoadLineModel holding the start
     * point and the mileage so far, and stores the road id in preferences; ending saves the end
     * point, time and length, then opens RoadLineAttActivity.
     */
    private void roadActionDeal() {
        if (!isRuningRoad) {
            AMapLocation mAMapLocation = LocationUtil.getInstance().getmCurrentLocation();
            if (mAMapLocation == null) {
                ToastUtil.showToast(getResources().getString(R.string.str_map_loc_error));
                return;
            }
            roadTraceList.clear();
            roadTraceList.add(ConstantValues.CURRENT_COORD_TYPE == ConstantValues.MAP_COORD_TYPE_GPS ? Point.fromLngLat(mAMapLocation.getLongitude(), mAMapLocation.getLatitude()) : CoordinateConverter.WGS2GCjPoint(mAMapLocation.getLongitude(), mAMapLocation.getLatitude()));
            SPLightweightDBUtil.getInstance().saveIntData("road_status_" + ConstantValues.CURRENT_PROJECT_ID, 1);
            isRuningRoad = true;
            iv_road_action.setImageResource(R.drawable.icon_road_end);
            ProjectRoadLineModel rlm = new ProjectRoadLineModel();
            rlm.setPid(ConstantValues.CURRENT_PROJECT_ID);
            rlm.setStart_lat((float) mAMapLocation.getLatitude());
            rlm.setStart_lon((float) mAMapLocation.getLongitude());
            // At the start the mileage so far is kept in road_length; at the end it is replaced by
            // the difference, so 5200 at start and 6100 at end gives a 900 m road.
            rlm.setRoad_length((int) ConstantValues.currentMiles);
            ProjectRoadLineModel.insert(rlm);
            mCurrentRoadProjectId = rlm.getId();
            List<Point> points = new ArrayList<>();
            ConstantValues.CURRENT_ROAD_ID = mCurrentRoadProjectId;
            // An empty line is created with needMove false, so only the background layer exists;
            // dealTrace fills the line as fixes arrive.
            creatLine(points, mCurrentRoadProjectId, ConstantValues.CURRENT_TRACE_WIDTH, Color.parseColor(ConstantValues.CURRENT_TRACE_COLOR), false);
            SPLightweightDBUtil.getInstance().saveStringData("road_id_" + ConstantValues.CURRENT_PROJECT_ID, ConstantValues.CURRENT_ROAD_ID);

        } else {
            AMapLocation mAMapLocation = LocationUtil.getInstance().getmCurrentLocation();
            if (mAMapLocation == null) {
                ToastUtil.showToast(getResources().getString(R.string.str_map_loc_error));
                return;
            }
            // Both road preferences are reset before the row update, so a restart does not reopen
            // this road.
            SPLightweightDBUtil.getInstance().saveIntData("road_status_" + ConstantValues.CURRENT_PROJECT_ID, 0);
            SPLightweightDBUtil.getInstance().saveStringData("road_id_" + ConstantValues.CURRENT_PROJECT_ID, "");

            Vector<ProjectRoadLineModel> rlms = ProjectRoadLineModel.quearyAllByID(mCurrentRoadProjectId);
            if (rlms.size() == 1) {
                ProjectRoadLineModel rlm = rlms.get(0);
                rlm.setEnd_lat((float) mAMapLocation.getLatitude());
                rlm.setEnd_lon((float) mAMapLocation.getLongitude());
                rlm.setEnd_time((int) (System.currentTimeMillis() / 1000));
                rlm.setRoad_length((int) (ConstantValues.currentMiles - rlm.getRoad_length()));
                rlm.setStatus(1);
                rlm.setEnd_time((int) (System.currentTimeMillis() / 1000));
                ProjectRoadLineModel.update(rlm);
                Intent intent = new Intent(this, RoadLineAttActivity.class);
                intent.putExtra("pid", mCurrentRoadProjectId);
                // The result arrives in onActivityResult, where codes 65 and 49 restyle or remove
                // the road.
                startActivityForResult(intent, 49);

            }

        }
    }


    /**
     * Whether the compass image is showing; flipped only by changeCompassStatus.
     */
    private boolean showCompass = false;

    private void changeCompassStatus() {
        // The toggle acts only when LocationUtil reports status 2; otherwise the tap changes
        // nothing.
        if (LocationUtil.getInstance().getLocationStatus() == 2) {
            if (showCompass) {
                compassView.setVisibility(View.INVISIBLE);
                iv_map_direction.setSelected(false);
            } else {
                compassView.setVisibility(View.VISIBLE);
                iv_map_direction.setSelected(true);
            }
            showCompass = !showCompass;
        }

    }

    /**
     * Closes the drawer if it is open; otherwise opens it and refreshes the plan and project lists
     * without drawing anything.
     */
    public void openLeftLayout(View view) {
        if (main_drawer_layout.isDrawerOpen(main_left_drawer_layout)) {
            main_drawer_layout.closeDrawer(main_left_drawer_layout);
        } else {
            main_drawer_layout.openDrawer(main_left_drawer_layout);
            setAboutPlanData(false);
        }
    }

    /**
     * Marks each stored plan linked to the current project as shown and fills both drawer lists.
     * With isAutoAdd, as at map load, linked plans are also drawn and the project list is
     * replaced; without it, projects missing from the list are appended and existing rows keep
     * their shown flags.
     */
    private void setAboutPlanData(boolean isAutoAdd) {
        Vector<PlanModel> planModels = PlanModel.quearyAll();
        Vector<ProjectPlanModel> pppmodels = ProjectPlanModel.quearyAllByProjectID(ConstantValues.CURRENT_PROJECT_ID);
        for (PlanModel p : planModels) {
            for (ProjectPlanModel ppm : pppmodels) {
                if (p != null && p.getId().equals(ppm.getPlan_id())) {
                    p.setShow(true);
                    if (isAutoAdd)
                        addKMLFile(p.getLocal_url(), p.getId());
                }
            }
        }
        if (planKmzFileAdapter != null)
            planKmzFileAdapter.setPlanDatas(planModels);

        if (isAutoAdd) {
            Vector<ProjectModel> datas = ProjectModel.quearyAllByNoStatus(0);
            if (projectKmzFileAdapter != null)
                projectKmzFileAdapter.setProjectDatas(datas);
        } else {
            if (projectKmzFileAdapter == null)
                return;
            Vector<ProjectModel> datas = ProjectModel.quearyAllByNoStatus(0);
            for (ProjectModel p : datas) {
                boolean isAdd = false;
                if (projectKmzFileAdapter != null && projectKmzFileAdapter.getProjectDatas() != null) {
                    for (ProjectModel pm : projectKmzFileAdapter.getProjectDatas()) {
                        // Projects are matched by id, so a row already listed is not added twice.
                        if (p.getId().equals(pm.getId()))
                            isAdd = true;
                    }
                }

                if (!isAdd) {
                    if (projectKmzFileAdapter != null && projectKmzFileAdapter.getProjectDatas() != null)
                        projectKmzFileAdapter.getProjectDatas().add(p);
                }
            }
            if (projectKmzFileAdapter != null && projectKmzFileAdapter.getProjectDatas() != null)
                projectKmzFileAdapter.notifyDataSetChanged();

        }
    }


    /**
     * The two color pickers are matched by request code. Every other branch is chosen by the
     * result code the child screen returns: 16 opens offline download mode, 32 adds a new point,
     * 128 moves the camera, 65 means a road line type was set, 48 removes a point, 49 removes a
     * road, and 64 means a point was edited.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The trace color is read from ConstantValues.CURRENT_TRACE_COLOR rather than from the
        // intent, then applied to the swatches, the saved project, the live trace and each road
        // whose status is not 0.
        if (requestCode == 16 * 9) {
            GradientDrawable gd = (GradientDrawable) v_trace_color.getBackground();//获取drawable
            GradientDrawable gd1 = (GradientDrawable) v_trace_width.getBackground();//获取drawable
            gd1.setCornerRadius(DeviceUtil.dp2px(2));
            gd.setCornerRadius(DeviceUtil.dp2px(3));
            gd1.setColor(Color.parseColor(ConstantValues.CURRENT_TRACE_COLOR));
            gd.setColor(Color.parseColor(ConstantValues.CURRENT_TRACE_COLOR));

            v_trace_color.setBackground(gd);
            Vector<ProjectModel> list = ProjectModel.selectByID(ConstantValues.CURRENT_PROJECT_ID);
            if (list != null && list.size() == 1) {
                list.get(0).setLine_color(ConstantValues.CURRENT_TRACE_COLOR);
                if (StringUtil.isNull(list.get(0).getUid())) {
                    ConstantValues.CURRENT_UID = SPLightweightDBUtil.getInstance().getStringData("uid", null);
                    list.get(0).setUid(ConstantValues.CURRENT_UID);
                }
                ProjectModel.update(list.get(0));
                creatLine(traceFeatures, traceSourceId, ConstantValues.CURRENT_TRACE_WIDTH, Color.parseColor(ConstantValues.CURRENT_TRACE_COLOR));

            }
            Vector<ProjectRoadLineModel> rlms = ProjectRoadLineModel.quearyAllByProjectID(ConstantValues.CURRENT_PROJECT_ID);
            for (ProjectRoadLineModel p : rlms) {
                // Roads with status 0 are skipped; the others are restyled in their type color at
                // the current width.
                if (p.getStatus() != 0) {
                    updataLineStyle(p.getId(), ConstantValues.CURRENT_TRACE_WIDTH, Color.parseColor(getColorByType(p.getType())), false);
                }

            }

        }
        if (requestCode == 16 * 9 + 1 && resultCode == RESULT_OK) {
            // The point color arrives in the "color" extra and is saved to the project; markers
            // already on the map keep their icons.
            String colorStr = data.getStringExtra("color");
            GradientDrawable gd = (GradientDrawable) v_point_color.getBackground();//获取drawable
            gd.setCornerRadius(DeviceUtil.dp2px(3));
            gd.setColor(Color.parseColor(colorStr));
            ConstantValues.CURRENT_POINT_COLOR = colorStr;
            Vector<ProjectModel> list = ProjectModel.selectByID(ConstantValues.CURRENT_PROJECT_ID);
            if (list != null && list.size() == 1) {
                list.get(0).setPoint_color(colorStr);
                if (StringUtil.isNull(list.get(0).getUid())) {
                    ConstantValues.CURRENT_UID = SPLightweightDBUtil.getInstance().getStringData("uid", null);
                    list.get(0).setUid(ConstantValues.CURRENT_UID);
                }
                ProjectModel.update(list.get(0));

            }
        }

        // Result codes below are tested whatever the request code was.
        if (resultCode == 16) {
            setModel(MODEL_DOWNLOAD_MAP);


        } else if (resultCode == 32) {
            if (data != null && mapboxMap != null) {

                // Type 0 means a ProjectPointModel and any other value a ProjectRoadPointModel;
                // both become markers in map coordinates with their id in the snippet.
                int type = data.getIntExtra("type", 0);
                if (type == 0) {
                    ProjectPointModel pointModel = (ProjectPointModel) data.getSerializableExtra("pointModel");
                    if (pointModel != null) {
                        LatLng latLng;
                        if (ConstantValues.CURRENT_COORD_TYPE == ConstantValues.MAP_COORD_TYPE_GPS) {
                            latLng = new LatLng(pointModel.getLat(), pointModel.getLon());

                        } else {
                            latLng = CoordinateConverter.WGS2GCjPoint(new LatLng(pointModel.getLat(), pointModel.getLon()));

                        }
                        Marker marker = mapboxMap.addMarker(new MarkerOptions()
                                .position(latLng)
                                .title(pointModel.getLabel())
                                .setSnippet(pointModel.getId())
                                .setIcon(getPointIcon(pointModel.getType(), !pointModel.isNot_arrived(), false)));
                        BitmapUtil.returnBitMap(marker, null, pointModel.getLabel());
                        // The marker also joins the current project's list, so hiding the project
                        // or deleting the point can find it.
                        if (mcurrentProjectModel.getMarkers() == null)
                            mcurrentProjectModel.setMarkers(new ArrayList<Marker>());
                        mcurrentProjectModel.getMarkers().add(marker);
                    }

                } else {
                    ProjectRoadPointModel pointModel = (ProjectRoadPointModel) data.getSerializableExtra("pointModel");
                    if (pointModel != null) {
                        LatLng latLng;
                        if (ConstantValues.CURRENT_COORD_TYPE == ConstantValues.MAP_COORD_TYPE_GPS) {
                            latLng = new LatLng(pointModel.getLat(), pointModel.getLon());

                        } else {
                            latLng = CoordinateConverter.WGS2GCjPoint(new LatLng(pointModel.getLat(), pointModel.getLon()));

                        }
                        Marker marker1 = mapboxMap.addMarker(new MarkerOptions()
                                .position(latLng)
                                .title(pointModel.getLabel())
                                .setSnippet(pointModel.getId())
                                .setIcon(getPointIcon(pointModel.getType(), true, true)));
                        BitmapUtil.returnBitMap(marker1, null, pointModel.getLabel());

                        if (mcurrentProjectModel.getMarkers() == null)
                            mcurrentProjectModel.setMarkers(new ArrayList<Marker>());
                        mcurrentProjectModel.getMarkers().add(marker1);
                    }
                }


            }
        } else if (resultCode == 128) {
            if (data != null) {
                // The target arrives in WGS-84 and is shifted to GCJ-02 unless the map is in GPS
                // mode; the zoom stays as it is.
                double lon = data.getDoubleExtra("lon", 0);
                double lat = data.getDoubleExtra("lat", 0);
                if (ConstantValues.CURRENT_COORD_TYPE == ConstantValues.MAP_COORD_TYPE_GPS) {
                    mapboxMap.setCameraPosition(new CameraPosition.Builder().target(new LatLng(lat, lon)).build());
                } else {
                    mapboxMap.setCameraPosition(new CameraPosition.Builder().target(CoordinateConverter.WGS2GCjPoint(new LatLng(lat, lon))).build());

                }

            }
        } else if (resultCode == 65) {
            if (data != null) {
                // The road is restyled in its type color and marked finished, so the road button
                // shows start again.
                int roadLineType = data.getIntExtra("roadLineType", 0);
                updataLineStyle(data.getStringExtra("roadLineId"), ConstantValues.CURRENT_TRACE_WIDTH, Color.parseColor(getColorByType(roadLineType)), false);
                isRuningRoad = false;
                iv_road_action.setImageResource(R.drawable.icon_road_start);
            }
        } else if (resultCode == 48) {
            if (data != null) {
                // The pid extra is matched against marker snippets, and only the first matching
                // marker is removed.
                String road_Line_id = data.getStringExtra("pid");
                List<Marker> markers = mapboxMap.getMarkers();
                for (Marker marker : markers) {
                    if (StringUtil.notNull(marker.getSnippet()) && marker.getSnippet().equals(road_Line_id)) {
                        if (mcurrentProjectModel != null) {
                            mcurrentProjectModel.getMarkers().remove(marker);
                        }
                        mapboxMap.removeMarker(marker);
                        break;
                    }
                }
            }
        } else if (resultCode == 64) {
            if (data != null) {
                // An edited point keeps its marker; only its icon and label bitmap are refreshed.
                int type = data.getIntExtra("type", 0);
                if (type == 0) {
                    ProjectPointModel pointModel = (ProjectPointModel) data.getSerializableExtra("pointModel");

                    List<Marker> markers = mapboxMap.getMarkers();

                    for (Marker marker : markers) {
                        if (StringUtil.notNull(marker.getSnippet()) && marker.getSnippet().equals(pointModel.getId())) {

                            marker.setIcon(getPointIcon(pointModel.getType(), !pointModel.isNot_arrived(), false));
                            BitmapUtil.returnBitMap(marker, null, pointModel.getLabel());
                            break;
                        }
                    }
                } else {
                    ProjectRoadPointModel pointModel = (ProjectRoadPointModel) data.getSerializableExtra("pointModel");

                    List<Marker> markers = mapboxMap.getMarkers();

                    for (Marker marker : markers) {
                        if (StringUtil.notNull(marker.getSnippet()) && marker.getSnippet().equals(pointModel.getId())) {

                            marker.setIcon(getPointIcon(pointModel.getType(), true, true));
                            BitmapUtil.returnBitMap(marker, null, pointModel.getLabel());
                            break;
                        }
                    }
                }

            }
        }
        // 删除道路后清除其轨迹和道路点
        if (resultCode == 49 && data != null) {
            // pid is the road id: its line source and layers go first, then each road point's
            // marker, and finally the road points are deleted from storage.
            String id = data.getStringExtra("pid");

            removeDataForMap(id);
            Vector<ProjectRoadPointModel> rpms = ProjectRoadPointModel.quearyAllByRoadID(id);
            for (int i = 0; i < rpms.size(); i++) {
                String point_id = rpms.get(i).getId();
                List<Marker> markers = mapboxMap.getMarkers();
                for (Marker marker : markers) {
                    if (StringUtil.notNull(marker.getSnippet()) && marker.getSnippet().equals(point_id)) {
                        if (mcurrentProjectModel != null) {
                            mcurrentProjectModel.getMarkers().remove(marker);
                        }
                        mapboxMap.removeMarker(marker);
                        break;
                    }
                }

            }
            ProjectRoadPointModel.deleteByRoadID(id);
            iv_road_action.setImageResource(R.drawable.icon_road_start);
            isRuningRoad = false;
        }


    }

    /**
     * Road types 0 to 4 map to their configured colors; any other type uses the current trace
     * color, so type 9 draws in CURRENT_TRACE_COLOR.
     */
    private String getColorByType(int type) {
        String color = ConstantValues.CURRENT_TRACE_COLOR;
        switch (type) {
            case 0:
                color = ConstantValues.CURRENT_COLOR_JCL;
                break;
            case 1:
                color = ConstantValues.CURRENT_COLOR_JZL;
                break;
            case 2:
                color = ConstantValues.CURRENT_COLOR_XXL;
                break;
            case 3:
                color = ConstantValues.CURRENT_COLOR_GZL;
                break;
            case 4:
                color = ConstantValues.CURRENT_COLOR_QTL;
                break;


        }

        return color;
    }

    /**
     * Advances the clock by one second on the main looper, saves duration and mileage to the
     * project on each whole minute, and reposts itself until isPause is set, so a pause takes
     * effect on the next tick.
     */
    private Runnable timeRunable = new Runnable() {
        @Override
        public void run() {

            currentSecond += 1000;
            tv_time_bar.setText(getFormatHMS(currentSecond));
            // At 120000 ms the project gets 120 s; at 121000 ms nothing is written.
            if (currentSecond % (60 * 1000) == 0)
                ProjectModel.updateTimeLenByID(ConstantValues.CURRENT_PROJECT_ID, (int) (currentSecond / 1000), (float) ConstantValues.currentMiles);
            if (!isPause) {
                mhandle.postDelayed(this, 1000);

            }
        }
    };
    /**
     * Main-thread handler for the timer and the delayed startup task; onDestroy drops all of its
     * callbacks.
     */
    private Handler mhandle = new Handler(Looper.getMainLooper());
    private boolean isPause = false;

    /**
     * Live trace points of the current project in map coordinates, drawn under the source id
     * "trace".
     */
    private List<com.mapbox.geojson.Point> traceFeatures = new ArrayList<>();
    private String traceSourceId = "trace";

    /**
     * Reloads the project's stored fixes on an IO thread, moves them into map coordinates, thins
     * them with Douglas, and swaps the result into traceFeatures before redrawing.
     */
    private void buildTrace(String projectId) {
        ThreadPoolUtils.getInstance().executeIO(new Runnable() {
            @Override
            public void run() {
                List<com.mapbox.geojson.Point> rebuilt = new ArrayList<>();
                Vector<TraceModel> datas = TraceModel.quearyByProjectId(projectId);
                ArrayList<LatLng> linePoints = new ArrayList<>();
                if (datas.size() > 0) {
                    for (TraceModel point : datas) {
                        linePoints.add(ConstantValues.CURRENT_COORD_TYPE == ConstantValues.MAP_COORD_TYPE_GPS ? new LatLng(point.getLat(), point.getLon()) : CoordinateConverter.WGS2GCjPoint(new LatLng(point.getLat(), point.getLon())));
                    }
                    // Douglas is given the full point list and 0.5; only its compressed output is
                    // kept and drawn.
                    Douglas douglas = new Douglas(linePoints, 0.5);
                    for (LatLng point : douglas.compress()) {
                        rebuilt.add(com.mapbox.geojson.Point.fromLngLat(point.getLongitude(), point.getLatitude()));
                    }
                }
                // traceFeatures is replaced on the UI thread, where the fixes append to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        traceFeatures.clear();
                        traceFeatures.addAll(rebuilt);
                        // An empty result empties the list but leaves whatever line is already
                        // drawn.
                        if (rebuilt.size() > 0)
                            creatLine(traceFeatures, traceSourceId, ConstantValues.CURRENT_TRACE_WIDTH, Color.parseColor(ConstantValues.CURRENT_TRACE_COLOR));
                    }
                });
            }
        });

    }

    /**
     * Draws a line together with its arrow-pattern layer.
     */
    private void creatLine(List<com.mapbox.geojson.Point> traceFeatures, String sourceId, float lineWidth, int color) {
        creatLine(traceFeatures, sourceId, lineWidth, color, true);

    }

    /**
     * Restyles a line whose source exists, and does nothing otherwise. The background layer is
     * updated or created; the pattern layer is updated, or created only when needMove is true.
     * Widths are scaled by 3 × 1.5 = 4.5, so width 2 draws at 9.
     */
    private void updataLineStyle(String sourceId, float lineWidth, int color, boolean needMove) {
        if (mapboxMap == null)
            return;
        if (mapboxMap.getSource(sourceId) != null) {
            LineLayer traceLayerBg2 = (LineLayer) mapboxMap.getLayer("linelayer_bg_" + sourceId);
            if (traceLayerBg2 != null) {
                traceLayerBg2.setProperties(PropertyFactory.lineWidth(lineWidth * 3 * 1.5f),
                        PropertyFactory.lineColor(color));
            } else {
                traceLayerBg2 = new LineLayer("linelayer_bg_" + sourceId, sourceId);
                traceLayerBg2.setProperties(PropertyFactory.lineWidth(lineWidth * 3 * 1.5f),
                        PropertyFactory.lineColor(color)
                );
                // A new background layer is inserted only while the annotation point layer exists:
                // above the live trace's pattern layer when there is one, else just below the
                // markers, so lines stay under annotation markers.
                if (mapboxMap.getLayer("com.mapbox.annotations.points") != null) {
                    if (mapboxMap.getLayer("linelayer_trace") != null) {
                        mapboxMap.addLayerAbove(traceLayerBg2, "linelayer_trace");
                    } else
                        mapboxMap.addLayerBelow(traceLayerBg2, "com.mapbox.annotations.points");
                }

            }

            LineLayer traceLayer = (LineLayer) mapboxMap.getLayer("linelayer_" + sourceId);
            if (traceLayer != null) {
                // An existing pattern layer keeps its color; only its width and pattern are set
                // again.
                traceLayer.setProperties(PropertyFactory.lineWidth(lineWidth * 3 * 1.5f),
                        PropertyFactory.linePattern("traceLine"));
            } else if (needMove) {
                traceLayer = new LineLayer("linelayer_" + sourceId, sourceId);
                traceLayer.setProperties(PropertyFactory.lineWidth(lineWidth * 3 * 1.5f),
                        PropertyFactory.linePattern("traceLine"),
                        PropertyFactory.lineColor(color)
                );
                mapboxMap.addLayerAbove(traceLayer, "linelayer_bg_" + sourceId);
            }
        }

    }

    /**
     * Replaces a dashed line's source and layer: both are removed first, and with isRemove true
     * nothing is redrawn. The line uses a 2-on, 2-off dash at the given width without the 4.5
     * scaling of creatLine.
     */
    private void creatDashLine(List<com.mapbox.geojson.Point> traceFeatures, String sourceId, float lineWidth, int color, boolean isRemove) {
        if (mapboxMap == null)
            return;

        if (mapboxMap.getSource(sourceId) != null) {
            mapboxMap.removeSource(sourceId);
        }
        if (mapboxMap.getLayer("linelayer_" + sourceId) != null) {
            mapboxMap.removeLayer("linelayer_" + sourceId);
        }
        if (isRemove)
            return;
        final FeatureCollection linePointFeature = FeatureCollection.fromFeatures(new Feature[]{
                Feature.fromGeometry(LineString.fromLngLats(traceFeatures))
        });
        GeoJsonSource traceSource1 = new GeoJsonSource(sourceId, linePointFeature);
        if (mapboxMap.getSource(sourceId) == null)
            mapboxMap.addSource(traceSource1);

        LineLayer traceLayer2 = new LineLayer("linelayer_" + sourceId, sourceId);
        traceLayer2.setProperties(PropertyFactory.lineWidth(lineWidth * 1.0f),
                PropertyFactory.lineDasharray(new Float[]{2f, 2f}),
                PropertyFactory.lineColor(color)
        );

        if (mapboxMap.getLayer("linelayer_" + sourceId) == null)
            mapboxMap.addLayer(traceLayer2);
    }

    /**
     * Creates or updates a line drawn from a GeoJSON source, a background layer and, when needMove
     * is true, an arrow-pattern layer. The source id is sourceId and the layers are linelayer_bg_
     * and linelayer_ followed by it; when the source and background layer both exist, only the
     * data and style change.
     */
    private void creatLine(List<com.mapbox.geojson.Point> traceFeatures, String sourceId, float lineWidth, int color, boolean needMove) {
        if (mapboxMap == null)
            return;
        final FeatureCollection linePointFeature = FeatureCollection.fromFeatures(new Feature[]{
                Feature.fromGeometry(LineString.fromLngLats(traceFeatures))
        });
        // A source that exists without its background layer gets new data and leaves layer
        // building to updataLineStyle; a missing source is created here along with its layers.
        if (mapboxMap.getSource(sourceId) == null || mapboxMap.getLayer("linelayer_bg_" + sourceId) == null) {
            if (mapboxMap.getSource(sourceId) != null) {
                GeoJsonSource traceSource1 = (GeoJsonSource) mapboxMap.getSource(sourceId);
                traceSource1.setGeoJson(linePointFeature);
                updataLineStyle(sourceId, lineWidth, color, needMove);
                return;
            } else {
                GeoJsonSource traceSource1 = new GeoJsonSource(sourceId, linePointFeature);
                mapboxMap.addSource(traceSource1);
            }
            // The shrunken arrow is registered as the image "traceLine" each time a source is
            // created, so the pattern layers can reference it by name.
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_trace_arrow);
            Bitmap smallIcon = small(icon);
            mapboxMap.addImage("traceLine", smallIcon);
            LineLayer traceLayerBg2 = new LineLayer("linelayer_bg_" + sourceId, sourceId);
            traceLayerBg2.setProperties(PropertyFactory.lineWidth(lineWidth * 3 * 1.5f),
                    PropertyFactory.lineColor(color)
            );
            // Layers are placed exactly as in updataLineStyle, so a new line sits under the
            // markers and above the live trace.
            if (mapboxMap.getLayer("com.mapbox.annotations.points") != null) {
                if (mapboxMap.getLayer("linelayer_trace") != null) {
                    mapboxMap.addLayerAbove(traceLayerBg2, "linelayer_trace");
                } else
                    mapboxMap.addLayerBelow(traceLayerBg2, "com.mapbox.annotations.points");
            }
            if (needMove) {
                LineLayer traceLayer2 = new LineLayer("linelayer_" + sourceId, sourceId);
                traceLayer2.setProperties(PropertyFactory.lineWidth(lineWidth * 3 * 1.5f),
                        PropertyFactory.linePattern("traceLine"),
                        PropertyFactory.lineColor(color)
                );
                mapboxMap.addLayerAbove(traceLayer2, "linelayer_bg_" + sourceId);
            }
        } else {
            GeoJsonSource traceSource1 = (GeoJsonSource) mapboxMap.getSource(sourceId);
            traceSource1.setGeoJson(linePointFeature);
            updataLineStyle(sourceId, lineWidth, color, needMove);

        }
    }

    /**
     * Scales a bitmap to 40% of its width and 30% of its height with filtering; 100 × 60 becomes
     * 40 × 18.
     */
    private static Bitmap small(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        //注意顺序为宽、高
        matrix.postScale(0.4f, 0.3f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Removes a line's source and both of its layers, each one only if it is present.
     */
    private void removeDataForMap(String sourceId) {
        if (mapboxMap == null)
            return;

        if (mapboxMap.getSource(sourceId) != null) {
            mapboxMap.removeSource(sourceId);
        }
        if (mapboxMap.getLayer("linelayer_" + sourceId) != null) {
            mapboxMap.removeLayer("linelayer_" + sourceId);
        }
        if (mapboxMap.getLayer("linelayer_bg_" + sourceId) != null) {
            mapboxMap.removeLayer("linelayer_bg_" + sourceId);
        }
    }


    /**
     * A project asked for before the map was ready; onMapReady draws it.
     */
    private ProjectModel mPendingProject;

    /**
     * Draws a stored project: its point markers, its full unthinned trace, then its roads through
     * addRoadData, and centers the camera on the last trace point at zoom 12. The reads run on an
     * IO thread after 200 ms, and each map change is posted to the UI thread.
     */
    private void addProjectDataToMap(ProjectModel projectModel) {
        if (mapboxMap == null) {
            mPendingProject = projectModel;
            return;
        }
        ThreadPoolUtils.getInstance().executeIODelayed(new Runnable() {
            @Override
            public void run() {
                Vector<ProjectPointModel> datas = ProjectPointModel.quearyAllByProjectID(projectModel.getId());
                for (ProjectPointModel pointModel : datas) {
                    LatLng latLng = ConstantValues.CURRENT_COORD_TYPE == ConstantValues.MAP_COORD_TYPE_GPS ? new LatLng(pointModel.getLat(), pointModel.getLon()) : CoordinateConverter.WGS2GCjPoint(new LatLng(pointModel.getLat(), pointModel.getLon()));
                    // One UI post per point; each marker is appended to the project's list so
                    // hiding the project can remove it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Marker marker = mapboxMap.addMarker(new MarkerOptions()
                                    .position(latLng)
                                    .title(pointModel.getLabel())
                                    .setSnippet(pointModel.getId())
                                    .setIcon(getPointIcon(pointModel.getType(), !pointModel.isNot_arrived(), false)));

                            BitmapUtil.returnBitMap(marker, null, pointModel.getLabel());
                            if (projectModel.getMarkers() == null)
                                projectModel.setMarkers(new ArrayList<Marker>());
                            projectModel.getMarkers().add(marker);
                        }
                    });

                }

                List<com.mapbox.geojson.Point> traceFeatures = new ArrayList<>();
                Vector<TraceModel> traceModels = TraceModel.quearyByProjectId(projectModel.getId());
                for (TraceModel model : traceModels) {
                    traceFeatures.add(ConstantValues.CURRENT_COORD_TYPE == ConstantValues.MAP_COORD_TYPE_GPS ? com.mapbox.geojson.Point.fromLngLat(model.getLon(), model.getLat()) : CoordinateConverter.WGS2GCjPoint(model.getLon(), model.getLat()));
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String case_color;
                        if (StringUtil.notNull(projectModel.getLine_color())) {
                            case_color = projectModel.getLine_color();
                        } else {
                            case_color = ConstantValues.CURRENT_TRACE_COLOR;
                        }
                        // A six-digit hex color is used with or without its '#'; anything else falls
                        // back to "#F9686E". Example: "3A7BD5" becomes "#3A7BD5".
                        int color = Color.parseColor(case_color.matches("#?[0-9A-Fa-f]{6}") ? "#" + case_color.replace("#", "") : "#F9686E");
                        // The trace uses the project id as its source id and the project's own
                        // line width.
                        creatLine(traceFeatures, projectModel.getId(), projectModel.getLine_width(), color);
                        // With no stored fixes the camera stays where it is.
                        if (traceModels.size() > 0 && mapboxMap != null) {
                            LatLng cLatlng = ConstantValues.CURRENT_COORD_TYPE == ConstantValues.MAP_COORD_TYPE_GPS ? new LatLng(traceModels.get(traceModels.size() - 1).getLat(), traceModels.get(traceModels.size() - 1).getLon()) : CoordinateConverter.WGS2GCjPoint(new LatLng(traceModels.get(traceModels.size() - 1).getLat(), traceModels.get(traceModels.size() - 1).getLon()));
                            mapboxMap.setCameraPosition(new CameraPosition.Builder().target(cLatlng).zoom(12.0).build());
                        }

                        addRoadData(projectModel);
                    }
                });

            }
        }, 200);

    }


    /**
     * Outline polylines of downloaded offline regions; onResume removes and redraws them so newly
     * finished downloads appear.
     */
    private ArrayList<Polyline> mOfflineMapLater = new ArrayList<>();

    /**
     * Draws a closed rectangle for each offline map with status 2. Bounds are a comma string of
     * four numbers read as lon, lat, lon, lat; "116.1,39.9,116.5,40.2" gives corners at latitudes
     * 39.9 and 40.2 and longitudes 116.1 and 116.5, ending back at the first. Any other count of
     * values is skipped.
     */
    private void addOfflineMapBounds() {
        if (mapboxMap == null)
            return;

        Vector<OfflineMapModel> ofs = OfflineMapModel.quearyByStatus(2);
        for (OfflineMapModel offlineMapModel : ofs) {
            String[] datas = offlineMapModel.getBounds().split(",");
            if (datas.length != 4)
                continue;
            PolylineOptions options = new PolylineOptions();
            // The outline width follows the current trace width.
            options.color(Color.parseColor(ConstantValues.OFFLINE_MAP_COLOR)).width(ConstantValues.CURRENT_TRACE_WIDTH);
            options.add(new LatLng(Double.parseDouble(datas[1]), Double.parseDouble(datas[0])));
            options.add(new LatLng(Double.parseDouble(datas[1]), Double.parseDouble(datas[2])));
            options.add(new LatLng(Double.parseDouble(datas[3]), Double.parseDouble(datas[2])));
            options.add(new LatLng(Double.parseDouble(datas[3]), Double.parseDouble(datas[0])));
            options.add(new LatLng(Double.parseDouble(datas[1]), Double.parseDouble(datas[0])));
            Polyline polyline = mapboxMap.addPolyline(options);
            mOfflineMapLater.add(polyline);
        }

    }

    /**
     * Draws the current project's point markers on the calling thread, then rebuilds the thinned
     * live trace and draws its roads in the background. It needs both the project and the map, so
     * it returns early during onCreate and runs again from onMapReady.
     */
    private void addProjectData() {
        if (mcurrentProjectModel == null || mapboxMap == null)
            return;
        Vector<ProjectPointModel> datas = ProjectPointModel.quearyAllByProjectID(mcurrentProjectModel.getId());
        List<Marker> markers = new ArrayList<>();
        for (ProjectPointModel pointModel : datas) {

            Marker marker = mapboxMap.addMarker(new MarkerOptions()
                    .position(ConstantValues.CURRENT_COORD_TYPE == ConstantValues.MAP_COORD_TYPE_GPS ? new LatLng(pointModel.getLat(), pointModel.getLon()) : CoordinateConverter.WGS2GCjPoint(new LatLng(pointModel.getLat(), pointModel.getLon())))
                    .title(pointModel.getLabel())
                    .setSnippet(pointModel.getId())
                    .setIcon(getPointIcon(pointModel.getType(), !pointModel.isNot_arrived(), false)));
            BitmapUtil.returnBitMap(marker, null, pointModel.getLabel());
            markers.add(marker);
        }
        // The marker list is replaced rather than merged; addRoadData later appends the road-point
        // markers to it.
        mcurrentProjectModel.setMarkers(markers);
        buildTrace(ConstantValues.CURRENT_PROJECT_ID);
        addRoadData(mcurrentProjectModel);


    }


    /**
     * After 200 ms on an IO thread, draws each road of the project from the fixes recorded between
     * its start and end time, in its type color without arrows, then adds its road-point markers
     * to the project's marker list.
     */
    private void addRoadData(ProjectModel projectModel) {
        ThreadPoolUtils.getInstance().executeIODelayed(new Runnable() {
            @Override
            public void run() {

                // The project's marker list is read when the task runs; if there is none, a new
                // list is filled and set at the end.
                final List<Marker> markers = projectModel.getMarkers() == null ? new ArrayList<Marker>() : projectModel.getMarkers();
                List<ProjectRoadLineModel> rlms = ProjectRoadLineModel.quearyAllByProjectID(projectModel.getId());
                for (ProjectRoadLineModel rlm : rlms) {
                    Vector<TraceModel> traceModels = TraceModel.quearyByStartTimeAndEndTime(rlm.getPid(), rlm.getStart_time(), rlm.getEnd_time());
                    List<com.mapbox.geojson.Point> traceFeatures = new ArrayList<>();
                    for (TraceModel model : traceModels) {
                        traceFeatures.add(ConstantValues.CURRENT_COORD_TYPE == ConstantValues.MAP_COORD_TYPE_GPS ? com.mapbox.geojson.Point.fromLngLat(model.getLon(), model.getLat()) : CoordinateConverter.WGS2GCjPoint(model.getLon(), model.getLat()));
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each road's line uses the road id as its source id, which result
                            // code 49 later removes.
                            creatLine(traceFeatures, rlm.getId(), ConstantValues.CURRENT_TRACE_WIDTH, Color.parseColor(getColorByType(rlm.getType())), false);
                        }
                    });

                }

                final Vector<ProjectRoadPointModel> rpms = ProjectRoadPointModel.quearyAllByProjectID(projectModel.getId());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (ProjectRoadPointModel pointModel : rpms) {
                            Marker marker = mapboxMap.addMarker(new MarkerOptions()
                                    .position(ConstantValues.CURRENT_COORD_TYPE == ConstantValues.MAP_COORD_TYPE_GPS ? new LatLng(pointModel.getLat(), pointModel.getLon()) : CoordinateConverter.WGS2GCjPoint(new LatLng(pointModel.getLat(), pointModel.getLon())))
                                    .title(pointModel.getLabel())
                                    .setSnippet(pointModel.getId())
                                    .setIcon(getPointIcon(pointModel.getType(), true, true)));
                            BitmapUtil.returnBitMap(marker, null, pointModel.getLabel());
                            markers.add(marker);

                        }
                        projectModel.setMarkers(markers);
                    }
                });
            }
        }, 200);
    }

    /**
     * Draws a plan's KML without a project, so its markers are tracked only in mAboutMarkers.
     */
    private void addKMLFile(String path, String id) {
        addKMLFile(path, id, false, null);
    }

    /**
     * Draws a project's KML with the project id as marker title, also adding its markers to the
     * project's list.
     */
    private void addKMLFile(String path, ProjectModel projectModel) {
        addKMLFile(path, projectModel.getId(), false, projectModel);
    }

    /**
     * Parses a KML file 300 ms later on an IO thread: each point becomes a marker titled with the
     * id, each line a polyline stored in mAboutTraces, and the camera moves to a recorded position
     * at zoom 12. A parse error is only printed, and nothing more is drawn from that file.
     */
    private void addKMLFile(String path, String id, boolean needMove, ProjectModel projectModel) {
        ThreadPoolUtils.getInstance().executeIODelayed(new Runnable() {
            @Override
            public void run() {
                ReadML readML = new ReadML();
                try {
                    // Anonymous classes can capture only effectively final locals, so the camera
                    // target lives in a one-element array that both this thread and the UI posts
                    // write.
                    final LatLng[] locatiobLatLng = {null};
                    readML.parseKml(path);
                    List<KmlData> coordinateList = readML.getCoordinateList();


                    for (KmlData kmlData : coordinateList) {
                        if (kmlData instanceof KmlPointData) {

                            // Each KML point starts from the same base icon built from
                            // ApplicationEx.instance.bmp; BitmapUtil.returnBitMap then receives
                            // the point's own icon and name.
                            Bitmap bitmap = BitmapUtil.creatView(ApplicationEx.instance.bmp, null);
                            final Icon icon1 = IconFactory.getInstance(ApplicationEx.instance).fromBitmap(bitmap);
                            // KML X is longitude and Y latitude.
                            final LatLng latLng = ConstantValues.CURRENT_COORD_TYPE == ConstantValues.MAP_COORD_TYPE_GPS ? new LatLng(((KmlPointData) kmlData).getPoint().getY(), ((KmlPointData) kmlData).getPoint().getX()) : CoordinateConverter.WGS2GCjPoint(new LatLng(((KmlPointData) kmlData).getPoint().getY(), ((KmlPointData) kmlData).getPoint().getX()));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mapboxMap == null || latLng == null)
                                        return;

                                    Marker marker = mapboxMap.addMarker(new MarkerOptions()
                                            .position(latLng)
                                    );
                                    marker.setIcon(icon1);
                                    marker.setTitle(id);
                                    BitmapUtil.returnBitMap(marker, kmlData.getIcon(), kmlData.getName());
                                    mAboutMarkers.add(marker);
                                    locatiobLatLng[0] = latLng;
                                    if (projectModel != null) {
                                        if (projectModel.getMarkers() == null)
                                            projectModel.setMarkers(new ArrayList<Marker>());
                                        projectModel.getMarkers().add(marker);
                                    }
                                }
                            });

                        }
                        if (kmlData instanceof KmlLineData) {
                            if (StringUtil.isNull(kmlData.getColor())) {
                                // KML colors are hex without '#' in the order aabbggrr; the
                                // default is white. A width of 0 becomes 2.
                                kmlData.setColor("eeffffff");
                            }
                            if (kmlData.getWidth() == 0) {
                                kmlData.setWidth(2);
                            }
                            // aabbggrr becomes the aarrggbb that parseColor reads.
                            String c = kmlData.getColor();
                            // Only eight-character colors are reordered: "ff0000ff" becomes
                            // "ffff0000"; other lengths reach parseColor unchanged.
                            if (c.length() == 8)
                                c = c.substring(0, 2) + c.substring(6) + c.substring(4, 6) + c.substring(2, 4);
                            PolylineOptions polylineOptions = new PolylineOptions().color(Color.parseColor("#" + c)).width(kmlData.getWidth());
                            for (Coordinate point : ((KmlLineData) kmlData).getPoints()) {

                                LatLng latLng;
                                if (ConstantValues.CURRENT_COORD_TYPE == ConstantValues.MAP_COORD_TYPE_GPS) {
                                    latLng = new LatLng(point.getY(), point.getX());

                                } else {
                                    latLng = CoordinateConverter.WGS2GCjPoint(new LatLng(point.getY(), point.getX()));

                                }
                                polylineOptions.add(latLng);
                                if (locatiobLatLng[0] == null)
                                    locatiobLatLng[0] = latLng;

                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mapboxMap != null) {
                                        Polyline polyline = mapboxMap.addPolyline(polylineOptions);

                                        // The key joins the polyline id and the plan id, matching
                                        // how the plan toggle builds its keys.
                                        mAboutTraces.put(polyline.getId() + id, polyline);
                                    }
                                }
                            });
                        }
                    }
                    // This post is queued after every marker and line post above, so it sees the
                    // position they recorded.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (locatiobLatLng[0] == null || mapboxMap == null)
                                return;

                            mapboxMap.setCameraPosition(new CameraPosition.Builder().target(locatiobLatLng[0]).zoom(12.0).build());


                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 300);
    }

    /**
     * 格式化时间
     *
     * @param inputTime inputTime
     * @return String
     */
    public static String getFormatHMS(long inputTime) {
        //时间转换为总秒数
        long totalSeconds = inputTime / 1000;
        //秒
        int seconds = (int) (totalSeconds % 60);
        //分
        int minutes = (int) ((totalSeconds / 60) % 60);
        //小时
        int hours = (int) ((totalSeconds / 3600) % 60);
        // 3723000 ms is 3723 s and prints as 01:02:03; hours are taken % 60, so 61 hours prints as
        // 01.
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Switches the map tool: clears the tool's points and total, then shows the matching bars.
     * Normal mode removes polylines of width 2 in the measuring color, polygons in the measuring
     * colors and the vertex markers; the line tool starts an empty polyline; the area and download
     * tools start new polygon options.
     */
    private void setModel(int type) {
        mCurrentModel = type;
        measurePoints.clear();
        measureLineValue = 0.0f;
        tv_measure_label.setVisibility(View.GONE);
        switch (mCurrentModel) {
            case MODEL_NORMAL:
                mapView.setMarkerEnable(true);
                if (mapboxMap != null) {
                    List<Polyline> polylines = mapboxMap.getPolylines();
                    for (Polyline polyline : polylines) {
                        // Measuring shapes are found by color and width, because only their
                        // options objects are kept, not the shapes.
                        if (polyline.getColor() == 0xFF0F73EE && polyline.getWidth() == 2) {
                            polyline.remove();
                        }
                    }


                    List<Polygon> polygons = mapboxMap.getPolygons();
                    for (Polygon polygon : polygons) {
                        if (polygon.getFillColor() == 0x190F73EE && polygon.getStrokeColor() == 0xFF0F73EE) {
                            polygon.remove();
                        }
                    }

                    for (Marker marker : mesureMarker) {
                        marker.remove();
                    }
                }
                rl_main_botton.setVisibility(View.VISIBLE);
                view_map_measture_bar.setVisibility(View.GONE);
                view_map_download_bar.setVisibility(View.GONE);
                v_offline_map.setVisibility(View.VISIBLE);
                v_tools.setVisibility(View.VISIBLE);
                ll_offline_map.setVisibility(View.VISIBLE);
                ll_tools.setVisibility(View.VISIBLE);
                iv_model_back.setVisibility(View.GONE);
                iv_user.setVisibility(View.VISIBLE);

                break;
            case MODEL_MEASURE_LINE:
                mapView.setMarkerEnable(false);
                rl_main_botton.setVisibility(View.GONE);
                view_map_measture_bar.setVisibility(View.VISIBLE);
                view_map_download_bar.setVisibility(View.GONE);
                v_offline_map.setVisibility(View.GONE);
                v_tools.setVisibility(View.GONE);
                ll_offline_map.setVisibility(View.GONE);
                ll_tools.setVisibility(View.GONE);
                iv_model_back.setVisibility(View.VISIBLE);
                iv_user.setVisibility(View.GONE);
                tv_map_measure_unit.setText(getResources().getString(R.string.str_map_mea_line));
                measureLnePolylineOptions = new PolylineOptions().width(2).color(0xFF0F73EE);
                mapboxMap.addPolyline(measureLnePolylineOptions);
                break;
            case MODEL_MEASURE_AREA:
                mapView.setMarkerEnable(false);
                rl_main_botton.setVisibility(View.GONE);
                view_map_measture_bar.setVisibility(View.VISIBLE);
                view_map_download_bar.setVisibility(View.GONE);
                v_offline_map.setVisibility(View.GONE);
                v_tools.setVisibility(View.GONE);
                ll_offline_map.setVisibility(View.GONE);
                ll_tools.setVisibility(View.GONE);
                iv_model_back.setVisibility(View.VISIBLE);
                iv_user.setVisibility(View.GONE);
                tv_map_measure_unit.setText(getResources().getString(R.string.str_map_mea_area2));
                measureAreaPolygonOption = new PolygonOptions().fillColor(0x190F73EE).strokeColor(0xFF0F73EE);
                tv_measure_label.setVisibility(View.VISIBLE);

                break;
            case MODEL_DOWNLOAD_MAP:
                mapView.setMarkerEnable(false);
                rl_main_botton.setVisibility(View.GONE);
                view_map_measture_bar.setVisibility(View.GONE);
                view_map_download_bar.setVisibility(View.VISIBLE);
                v_offline_map.setVisibility(View.GONE);
                v_tools.setVisibility(View.GONE);
                ll_offline_map.setVisibility(View.GONE);
                ll_tools.setVisibility(View.GONE);
                iv_model_back.setVisibility(View.VISIBLE);
                iv_user.setVisibility(View.GONE);
                measureAreaPolygonOption = new PolygonOptions().fillColor(0x190F73EE).strokeColor(0xFF0F73EE);
                tv_measure_label.setVisibility(View.VISIBLE);

                break;

        }
    }

    /**
     * Saves a new OfflineMapModel named with the current time and holding the bounds of the drawn
     * points, then starts the tile download for zoom levels start to end. An empty point list, or
     * a download already running, returns early.
     */
    private void downLoadOfflineMap(List<LatLng> points, int start, int end) {
        if (points == null || points.size() == 0)
            return;
        if (Utils.isIsDownLoad()) {
            ToastUtil.showToast(getResources().getString(R.string.str_map_download_msg));
            return;
        }
        ToastUtil.showToast(getResources().getString(R.string.str_map_download_msg1));
        final DownLoadMap downloading = new DownLoadMap();
        // DownLoadMap derives the bounding box from the polygon's points; its string form is what
        // addOfflineMapBounds later splits on commas.
        Bounds bounds = downloading.getBounds(points);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        OfflineMapModel offlineMapModel = new OfflineMapModel();
        offlineMapModel.setBounds(bounds.toString());
        offlineMapModel.setName(simpleDateFormat.format(new Date(System.currentTimeMillis())));
        OfflineMapModel.insert(offlineMapModel);
        Utils.downloadOfflineMap(mapboxMap, start, end, bounds, "http://ipad.geo-compass.com/styles/style.json", offlineMapModel);
    }


    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        LocationUtil.getInstance().OpenOnBack(true);
        if (isNeedTrace) {
            ConstantValues.NEED_RECORD_TRACE = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if (mSensorCenter != null)
            mSensorCenter.unregister();
        mhandle.removeCallbacksAndMessages(null);
        if (wakeLock.isHeld())
            wakeLock.release();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The map view saves its own camera state alongside the activity's.
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }


    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        LocationUtil.getInstance().OpenOnBack(false);
        ConstantValues.NEED_RECORD_TRACE = false;
        if (isNeedTrace) {
            createCurrentLine();
            buildTrace(ConstantValues.CURRENT_PROJECT_ID);
            tv_miles_bar.setText((int) ConstantValues.currentMiles + "");
        }
        for (Polyline polyline : mOfflineMapLater) {
            polyline.remove();
        }
        addOfflineMapBounds();


    }

    /**
     * Reloads the open road's line from the fixes recorded since its start time up to now on an IO
     * thread, then redraws it on the UI thread. A blank road id is taken from CURRENT_ROAD_ID,
     * which initData restores from preferences.
     */
    private void createCurrentLine() {
        ThreadPoolUtils.getInstance().executeIO(new Runnable() {
            @Override
            public void run() {
                if (isRuningRoad) {
                    if (StringUtil.isNull(mCurrentRoadProjectId)) {
                        mCurrentRoadProjectId = ConstantValues.CURRENT_ROAD_ID;
                    }
                    Vector<ProjectRoadLineModel> models = ProjectRoadLineModel.quearyAllByID(mCurrentRoadProjectId);
                    if (models.size() == 1) {
                        // The end time is the current second, so every fix stored so far for this
                        // project since the road opened is included.
                        Vector<TraceModel> traceModels = TraceModel.quearyByStartTimeAndEndTime(mcurrentProjectModel.getId(), models.get(0).getStart_time(), (int) (System.currentTimeMillis() / 1000));
                        roadTraceList.clear();
                        for (TraceModel model : traceModels) {
                            roadTraceList.add(ConstantValues.CURRENT_COORD_TYPE == ConstantValues.MAP_COORD_TYPE_GPS ? Point.fromLngLat(model.getLon(), model.getLat()) : CoordinateConverter.WGS2GCjPoint(model.getLon(), model.getLat()));
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                creatLine(roadTraceList, mCurrentRoadProjectId, ConstantValues.CURRENT_TRACE_WIDTH, Color.parseColor(ConstantValues.CURRENT_TRACE_COLOR), false);
                            }
                        });


                    }
                }
            }
        });

    }

}
