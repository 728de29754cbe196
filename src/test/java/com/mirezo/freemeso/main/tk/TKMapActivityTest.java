/*
 * Runs TKMapActivity, the survey map, end to end under Robolectric. Each test opens the screen
 * with an intent and drives it through clicks, map touches, activity results and onNewIntent. It
 * then checks the MapboxMap's markers, polylines, polygons, sources and layers alongside database
 * rows and lightweight storage. TkTest supplies the shared helpers: reset before every test, fix
 * (latitude first), map, touch with a press duration, row lookup by text, and waitFor, which polls
 * for work finished on other threads. The local helpers here find map objects by id, colour or
 * source name, so assertions need no handles kept by the screen.
 */
package com.mirezo.freemeso.main.tk;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.mapbox.geojson.LineString;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.Polygon;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mirezo.freemeso.ApplicationEx;
import com.mirezo.freemeso.R;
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
import com.mirezo.freemeso.romote.FreemesoServiceUtil;
import com.mirezo.freemeso.romote.GatewayModelParser2;
import com.mirezo.freemeso.romote.LocalServer;
import com.mirezo.freemeso.util.SPLightweightDBUtil;
import com.mirezo.freemeso.util.Utilities;
import com.mirezo.freemeso.util.offlinemap.DownLoadMap;
import com.mirezo.freemeso.util.offlinemap.Utils;
import com.mirezo.freemeso.view.dialog.TipDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static com.mirezo.freemeso.main.tk.TkTest.fix;
import static com.mirezo.freemeso.main.tk.TkTest.map;
import static com.mirezo.freemeso.main.tk.TkTest.row;
import static com.mirezo.freemeso.main.tk.TkTest.touch;
import static com.mirezo.freemeso.main.tk.TkTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The survey map's jobs, through the real screen on the Mapbox stand-in and the local server. */
@RunWith(RobolectricTestRunner.class)
public class TKMapActivityTest {

    /**
     * Every test starts from TkTest.reset, so projects, fixes and flags left by one test cannot
     * reach the next.
     */
    @Before
    public void setUp() throws Throwable {
        TkTest.reset();
    }

    /**
     * setup() carries the activity through create, start, resume and visible, so the map and its
     * listeners are live on return. A null intent opens the screen with no extras.
     */
    private TKMapActivity open(Intent intent) {
        return Robolectric.buildActivity(TKMapActivity.class, intent).setup().get();
    }

    private String text(TKMapActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }


    private static String id() {
        return UUID.randomUUID().toString();
    }

    /**
     * Markers are matched on snippet or title, because point tests look them up by the point's id
     * and plan tests by the plan's id. Returns null when nothing matches, which tests use to prove
     * a removal.
     */
    private Marker marker(TKMapActivity a, String snippet) {
        for (Marker m : map(a).getMarkers()) {
            if (snippet.equals(m.getSnippet()) || snippet.equals(m.getTitle())) {
                return m;
            }
        }
        return null;
    }

    /**
     * Matches on the exact ARGB int, so the first polyline of that colour wins. Null means no
     * polyline of that colour is drawn.
     */
    private Polyline polyline(TKMapActivity a, int color) {
        for (Polyline p : map(a).getPolylines()) {
            if (p.getColor() == color) {
                return p;
            }
        }
        return null;
    }

    /**
     * Reads the first feature of the named GeoJSON source as a LineString and counts its points.
     * It throws if the source is missing or holds other geometry.
     */
    private int coordinates(TKMapActivity a, String source) {
        return ((LineString) ((GeoJsonSource) map(a).getSource(source)).getGeoJson().features().get(0).geometry()).coordinates().size();
    }

    private String lineColor(TKMapActivity a, String layer) {
        return ((LineLayer) map(a).getLayer(layer)).getLineColor().value;
    }

    /**
     * Builds the same expression value that PropertyFactory gives a layer, so a hex colour
     * compares equal to what lineColor reads back from the map.
     */
    private static String rgba(String color) {
        return PropertyFactory.lineColor(android.graphics.Color.parseColor(color)).value;
    }

    /**
     * Pops the next activity started for result and checks its target class. Each call consumes
     * one start, so the order of calls must follow the order of starts.
     */
    private IntentForResult started(Activity a, Class<?> screen) {
        IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        return next;
    }

    /** A finished project with one point and a two-fix trace. */
    private ProjectModel finishedProject(String color) {
        ProjectModel p = new ProjectModel();
        p.setId(id());
        p.setName("done " + p.getId());
        p.setStatus(1);
        p.setLine_color(color);
        p.setLine_width(2);
        ProjectModel.insert(p);
        ProjectPointModel point = new ProjectPointModel();
        point.setProject_id(p.getId());
        point.setLat(39.95f);
        point.setLon(116.35f);
        point.setLabel("pt");
        ProjectPointModel.insert(point);
        List<TraceModel> trace = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            TraceModel t = new TraceModel();
            t.setProject_id(p.getId());
            t.setLat(39.95 + i * 0.001);
            t.setLon(116.35);
            trace.add(t);
        }
        TraceModel.insert(trace);
        return p;
    }

    /** Starts a project through the new-project dialog. */
    private ProjectModel startProject(TKMapActivity a, String name) {
        // The new project is read back through the current project id that the dialog's start
        // button stores.
        a.findViewById(R.id.v_do_progect).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_name)).setText(name);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_start).performClick();
        return ProjectModel.selectByID(SPLightweightDBUtil.getInstance().getCurrentProjectId()).get(0);
    }

    @Test
    public void opensOnTheImageryMapShowsTheFixWithItsWindAndSwitchesTheStyle() throws Exception {
        TKMapActivity a = open(null);
        MapboxMap map = map(a);
        // The map first loads style5, centred at latitude 40.13863 at zoom 15.
        assertEquals("asset://style5.json", map.getStyleUrl());
        assertEquals(40.13863, map.getCameraPosition().target.getLatitude(), 1e-9);
        assertEquals(15, map.getCameraPosition().zoom, 0);

        // The first argument is latitude, as the shown label proves: it is the DMS form of 39.9.
        fix(39.9, 116.39);
        assertEquals("N:" + Utilities.DDtoDMS(39.9), text(a, R.id.tv_lat));
        assertEquals("52米", text(a, R.id.tv_altitude));
        assertEquals("信号强 ", text(a, R.id.tv_gps));
        // The speed label updates later than the others, so it is polled rather than read at once.
        waitFor(() -> text(a, R.id.tv_speed).equals("4.1 m/s"));

        // ll_layer_map switches to style4 and ll_layer_image switches back to style5.
        a.findViewById(R.id.ll_layer_map).performClick();
        assertEquals("asset://style4.json", map.getStyleUrl());
        a.findViewById(R.id.ll_layer_image).performClick();
        assertEquals("asset://style5.json", map.getStyleUrl());
    }

    @Test
    public void aProjectRecordsItsTraceAndTimeAndPausesResumesAndEnds() throws Exception {
        TKMapActivity a = open(null);
        // Pressing start with no name shows the fill-everything toast and creates nothing.
        a.findViewById(R.id.v_do_progect).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_start).performClick();
        assertEquals(a.getString(R.string.str_map_line_att_add_all_msg), ShadowToast.getTextOfLatestToast());

        ProjectModel p = startProject(a, "trace");
        assertEquals(0, p.getStatus());
        assertEquals(p.getId(), ConstantValues.CURRENT_PROJECT_ID);
        // Starting a project launches TraceRecordService.
        assertEquals(TraceRecordService.class.getName(), shadowOf(a.getApplication()).getNextStartedService().getComponent().getClassName());

        // Three fixes 0.0004° apart are all stored and drawn. The miles bar shows the whole metres
        // from the first fix to the last, within 1.
        fix(39.9000, 116.39);
        fix(39.9004, 116.39);
        fix(39.9008, 116.39);
        List<TraceModel> rows = TraceModel.quearyByProjectId(p.getId());
        assertEquals(3, rows.size());
        double metres = AMapUtils.calculateLineDistance(new com.amap.api.maps.model.LatLng(39.9, 116.39), new com.amap.api.maps.model.LatLng(39.9008, 116.39));
        assertEquals((int) metres, Integer.parseInt(text(a, R.id.tv_miles_bar)), 1);
        assertEquals(3, coordinates(a, "trace"));

        // Advancing the main looper by 60 s moves the clock to 00:01:00 and writes 60 seconds to
        // the project row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("00:01:00", text(a, R.id.tv_time_bar));
        assertEquals(60, ProjectModel.selectByID(p.getId()).get(0).getTime_length());

        // Pausing stores 1 under the project id, and a fix taken while paused is not recorded.
        // Resuming stores 0, and the next fix is recorded, giving four rows.
        a.findViewById(R.id.ll_pause_bar).performClick();
        assertEquals(1, SPLightweightDBUtil.getInstance().getIntData(p.getId(), 0));
        fix(39.9012, 116.39);
        assertEquals(3, TraceModel.quearyByProjectId(p.getId()).size());
        a.findViewById(R.id.ll_pointing_go).performClick();
        assertEquals(0, SPLightweightDBUtil.getInstance().getIntData(p.getId(), 1));
        fix(39.9012, 116.39);
        assertEquals(4, TraceModel.quearyByProjectId(p.getId()).size());

        a.findViewById(R.id.ll_pause_bar).performClick();
        // A short press on end only shows the long-press hint. The long press finishes the
        // project: status 1, end time set, miles past the earlier distance. It also clears the
        // current id and stops the service.
        a.findViewById(R.id.ll_pointing_end).performClick();
        assertEquals("长按结束项目", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.ll_pointing_end).performLongClick();
        p = ProjectModel.selectByID(p.getId()).get(0);
        assertEquals(1, p.getStatus());
        assertTrue(p.getEnd_time() > 0);
        assertTrue(p.getMiles() > metres);
        assertEquals("", SPLightweightDBUtil.getInstance().getCurrentProjectId());
        assertEquals(TraceRecordService.class.getName(), shadowOf(a.getApplication()).getNextStoppedService().getComponent().getClassName());

        // A second project starts with no last fix and an empty line.
        startProject(a, "second");
        fix(39.9100, 116.39);
        fix(39.9104, 116.39);
        double second = AMapUtils.calculateLineDistance(new com.amap.api.maps.model.LatLng(39.91, 116.39), new com.amap.api.maps.model.LatLng(39.9104, 116.39));
        assertEquals((int) second, Integer.parseInt(text(a, R.id.tv_miles_bar)), 1);
        assertEquals(2, coordinates(a, "trace"));
    }

    @Test
    public void theRunningProjectIsRestoredOnOpenAndAPausedOneWaits() {
        ProjectModel p = new ProjectModel();
        p.setId(id());
        p.setLine_color("#F9686E");
        p.setLine_width(2);
        p.setPoint_color("#FF3B30");
        p.setMiles(1234);
        p.setTime_length(125);
        ProjectModel.insert(p);
        // Saving the id before opening makes the screen resume this project. It shows the stored
        // miles and time, restarts the service and records the next fix.
        SPLightweightDBUtil.getInstance().saveCurrentProjectId(p.getId());
        TKMapActivity a = open(null);
        assertEquals(p.getId(), ConstantValues.CURRENT_PROJECT_ID);
        assertEquals("1234", text(a, R.id.tv_miles_bar));
        assertEquals("00:02:06", text(a, R.id.tv_time_bar));
        assertEquals(TraceRecordService.class.getName(), shadowOf(a.getApplication()).getNextStartedService().getComponent().getClassName());
        fix(39.9, 116.39);
        assertEquals(1, TraceModel.quearyAllCount(p.getId()));

        // With the paused flag at 1, a newly opened screen shows the pause bar, and a fix adds no
        // row.
        SPLightweightDBUtil.getInstance().saveIntData(p.getId(), 1);
        TKMapActivity paused = open(null);
        assertEquals(View.VISIBLE, paused.findViewById(R.id.ll_pointing_pause).getVisibility());
        fix(39.9004, 116.39);
        assertEquals(1, TraceModel.quearyAllCount(p.getId()));
    }

    @Test
    public void pointsAreAddedOpenedEditedAndDeletedThroughThePointScreen() {
        TKMapActivity a = open(null);
        // With no project and no fix, adding a point only shows the location error toast.
        a.findViewById(R.id.ll_point_bar).performClick();
        assertEquals(a.getString(R.string.str_map_loc_error), ShadowToast.getTextOfLatestToast());
        ProjectModel p = startProject(a, "points");
        fix(39.9, 116.39);
        a.findViewById(R.id.ll_point_bar).performClick();
        // Once there is a fix, the point screen is started for request 32 with the fix's position.
        IntentForResult add = started(a, PointAttActivity.class);
        assertEquals(32, add.requestCode);
        assertEquals(39.9, add.intent.getDoubleExtra("lat", 0), 1e-9);

        ProjectPointModel point = new ProjectPointModel();
        point.setProject_id(p.getId());
        point.setLat(39.9f);
        point.setLon(116.39f);
        point.setLabel("P");
        ProjectPointModel.insert(point);
        // Returning the stored point under request 32 with type 0 draws a marker titled with its
        // label.
        shadowOf(a).receiveResult(add.intent, 32, new Intent().putExtra("type", 0).putExtra("pointModel", point));
        Marker marker = marker(a, point.getId());
        assertEquals("P", marker.getTitle());

        PointF at = map(a).getProjection().toScreenLocation(marker.getPosition());
        // A tap 2 px above the marker still hits it and opens the point screen for editing, with
        // the point's id.
        touch(a.findViewById(R.id.mapView), new PointF(at.x, at.y - 2), 0);
        IntentForResult edit = started(a, PointAttActivity.class);
        assertEquals(point.getId(), edit.intent.getStringExtra("pid"));
        Icon before = marker.getIcon();
        point.setLabel("Q");
        // Result code 64 with the relabelled point redraws the marker with a new icon.
        shadowOf(a).receiveResult(edit.intent, 64, new Intent().putExtra("type", 0).putExtra("pointModel", point));
        assertNotSame(before, marker.getIcon());

        // Deleting a point (48) leaves the road being recorded running.
        a.findViewById(R.id.ll_road_action).performClick();
        shadowOf(a).receiveResult(edit.intent, 48, new Intent().putExtra("pid", point.getId()));
        assertNull(marker(a, point.getId()));
        a.findViewById(R.id.ll_road_action).performClick();
        started(a, RoadLineAttActivity.class);
    }

    @Test
    public void aLongPressWhileTracingMeasuresFromMeAndAddsANotArrivedPoint() {
        TKMapActivity a = open(null);
        startProject(a, "press");
        fix(39.9, 116.39);
        MapboxMap map = map(a);
        // The camera is centred on the fix, so a press 40 px right of centre lies due east and
        // gives a bearing of 90°.
        map.setCameraPosition(new CameraPosition.Builder().target(new LatLng(39.9, 116.39)).zoom(15).build());
        View mapView = a.findViewById(R.id.mapView);
        PointF p = new PointF(mapView.getWidth() / 2f + 40, mapView.getHeight() / 2f);
        // Holding for 1000 ms counts as a long press. It shows the touch bar with the distance
        // from the fix and the bearing, and adds a "temp" source.
        touch(mapView, p, 1000);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_main_touch_bar).getVisibility());
        LatLng pressed = map.getProjection().fromScreenLocation(p);
        float metres = AMapUtils.calculateLineDistance(new com.amap.api.maps.model.LatLng(pressed.getLatitude(), pressed.getLongitude()),
                new com.amap.api.maps.model.LatLng(39.9, 116.39));
        assertEquals("距我：" + Utilities.Number(metres) + "m", text(a, R.id.tv_touch_bar_distance));
        assertEquals("方位角：" + Utilities.Number(90) + "°", text(a, R.id.tv_touch_bar_direction));
        assertNotNull(map.getSource("temp"));

        // A point added from the bar is marked not_arrived and carries the pressed position, not
        // the fix.
        a.findViewById(R.id.ll_touch_bar_point).performClick();
        Intent intent = started(a, PointAttActivity.class).intent;
        assertTrue(intent.getBooleanExtra("not_arrived", false));
        assertEquals(pressed.getLongitude(), intent.getDoubleExtra("lon", 0), 1e-9);

        // A short tap elsewhere hides the bar and removes the temp source.
        touch(mapView, new PointF(p.x, p.y + 60), 0);
        assertEquals(View.GONE, a.findViewById(R.id.ll_main_touch_bar).getVisibility());
        assertNull(map.getSource("temp"));

        // In the Google coordinate mode a press leaves the shared fix in WGS-84.
        ConstantValues.CURRENT_COORD_TYPE = ConstantValues.MAP_COORD_TYPE_GOOGLE;
        touch(mapView, p, 1000);
        ConstantValues.CURRENT_COORD_TYPE = ConstantValues.MAP_COORD_TYPE_GPS;
        assertEquals(39.9, com.mirezo.freemeso.util.LocationUtil.getInstance().getmCurrentLocation().getLatitude(), 1e-9);
    }

    @Test
    public void aRoadLineStartsGrowsEndsAndIsRestyledOrDeleted() {
        TKMapActivity a = open(null);
        ProjectModel p = startProject(a, "road");
        fix(39.9, 116.39);
        // The first road-action press creates a road row and stores 1 under "road_status_" plus
        // the project id. Each later fix extends the road's own source, giving three coordinates
        // in all.
        a.findViewById(R.id.ll_road_action).performClick();
        ProjectRoadLineModel road = ProjectRoadLineModel.quearyAllByProjectID(p.getId()).get(0);
        assertEquals(1, SPLightweightDBUtil.getInstance().getIntData("road_status_" + p.getId(), 0));
        fix(39.9004, 116.39);
        fix(39.9008, 116.39);
        assertEquals(3, coordinates(a, road.getId()));

        // The second press ends the road with status 1 and a length equal to the whole part of
        // currentMiles. It then starts the road-line screen for request 49 with the road id.
        a.findViewById(R.id.ll_road_action).performClick();
        road = ProjectRoadLineModel.quearyAllByID(road.getId()).get(0);
        assertEquals(1, road.getStatus());
        assertEquals((int) ConstantValues.currentMiles, road.getRoad_length());
        IntentForResult att = started(a, RoadLineAttActivity.class);
        assertEquals(49, att.requestCode);
        assertEquals(road.getId(), att.intent.getStringExtra("pid"));

        // Result 65 with type 1 recolours the road's background layer with CURRENT_COLOR_JZL.
        shadowOf(a).receiveResult(att.intent, 65, new Intent().putExtra("roadLineType", 1).putExtra("roadLineId", road.getId()));
        assertEquals(rgba(ConstantValues.CURRENT_COLOR_JZL), lineColor(a, "linelayer_bg_" + road.getId()));

        // A road point is stored first so the delete result 49 can be shown to remove it, together
        // with the road's source.
        ProjectRoadPointModel roadPoint = new ProjectRoadPointModel();
        roadPoint.setRoad_id(road.getId());
        roadPoint.setProject_id(p.getId());
        ProjectRoadPointModel.insert(roadPoint);
        shadowOf(a).receiveResult(att.intent, 49, new Intent().putExtra("pid", road.getId()));
        assertNull(map(a).getSource(road.getId()));
        assertEquals(0, ProjectRoadPointModel.quearyAllByRoadID(road.getId()).size());
    }

    @Test
    public void theToolsMeasureADistanceAndAnAreaWithUndo() {
        TKMapActivity a = open(null);
        View mapView = a.findViewById(R.id.mapView);
        // Line measuring: three taps make an L of three points in the blue polyline, and the label
        // shows the whole metres of both legs.
        a.findViewById(R.id.ll_tools).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_measure_line).performClick();
        PointF[] taps = {new PointF(60, 60), new PointF(160, 60), new PointF(160, 210)};
        for (PointF t : taps) {
            touch(mapView, t, 0);
        }
        List<LatLng> line = polyline(a, 0xFF0F73EE).getPoints();
        assertEquals(3, line.size());
        float first = distance(line.get(0), line.get(1));
        float both = first + distance(line.get(1), line.get(2));
        assertEquals((int) both + "", text(a, R.id.tv_map_measure_label));
        // Undo drops the last point, leaving the length of the first leg. Back clears the line and
        // shows the bottom bar again.
        a.findViewById(R.id.iv_map_measure_redo).performClick();
        assertEquals(2, polyline(a, 0xFF0F73EE).getPoints().size());
        assertEquals((int) (both - distance(line.get(1), line.get(2))) + "", text(a, R.id.tv_map_measure_label));
        a.findViewById(R.id.iv_model_back).performClick();
        assertNull(polyline(a, 0xFF0F73EE));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_main_botton).getVisibility());

        a.findViewById(R.id.ll_tools).performClick();
        // Area measuring over the same taps draws a triangle. Its area, over 10 000 m², is shown
        // divided by 1 000 000 in the str_map_mea_area1 unit.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_measure_area).performClick();
        for (PointF t : taps) {
            touch(mapView, t, 0);
        }
        Polygon polygon = map(a).getPolygons().get(0);
        List<com.amap.api.maps.model.LatLng> corners = new ArrayList<>();
        for (LatLng l : polygon.getPoints()) {
            corners.add(new com.amap.api.maps.model.LatLng(l.getLatitude(), l.getLongitude()));
        }
        float area = AMapUtils.calculateArea(corners);
        assertTrue(area > 10000);
        assertEquals(Utilities.Number(area / 1000000), text(a, R.id.tv_map_measure_label));
        assertEquals(a.getString(R.string.str_map_mea_area1), text(a, R.id.tv_map_measure_unit));
        // After undo only two corners remain, so the area reads 0.
        a.findViewById(R.id.iv_map_measure_redo).performClick();
        assertEquals("0", text(a, R.id.tv_map_measure_label));
        assertEquals(2, map(a).getPolygons().get(0).getPoints().size());
    }

    /**
     * Measures the two ends with AMapUtils, the same measure the label assertions compare against.
     */
    private static float distance(LatLng a, LatLng b) {
        return AMapUtils.calculateLineDistance(new com.amap.api.maps.model.LatLng(a.getLatitude(), a.getLongitude()),
                new com.amap.api.maps.model.LatLng(b.getLatitude(), b.getLongitude()));
    }

    @Test
    public void searchMovesTheMapToAPlaceOrToTypedCoordinates() throws Exception {
        TKMapActivity a = open(null);
        MapboxMap map = map(a);
        // Place search. An empty box gives a toast, and an unknown name gives a not-found toast
        // once the search returns. A known name closes the dialog and centres the map there at
        // zoom 15.
        a.findViewById(R.id.ll_search).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.tv_start).performClick();
        assertEquals("请输入文字", ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.et_search_label)).setText("无此地名");
        d.findViewById(R.id.tv_start).performClick();
        waitFor(() -> "没有找到".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) d.findViewById(R.id.et_search_label)).setText("天安门");
        d.findViewById(R.id.tv_start).performClick();
        waitFor(() -> !d.isShowing());
        assertEquals(39.9087, map.getCameraPosition().target.getLatitude(), 1e-9);
        assertEquals(116.3975, map.getCameraPosition().target.getLongitude(), 1e-9);
        assertEquals(15, map.getCameraPosition().zoom, 0);

        // Coordinate search. et_location switches the dialog to coordinate entry, and empty fields
        // give a toast. Latitude 95 gives an error toast, while -95 or a lone minus leave the
        // dialog open.
        a.findViewById(R.id.ll_search).performClick();
        Dialog c = ShadowDialog.getLatestDialog();
        c.findViewById(R.id.et_location).performClick();
        c.findViewById(R.id.tv_start).performClick();
        assertEquals("请输入完整信息", ShadowToast.getTextOfLatestToast());
        ((EditText) c.findViewById(R.id.et_lat)).setText("95");
        ((EditText) c.findViewById(R.id.et_lon)).setText("116");
        c.findViewById(R.id.tv_start).performClick();
        assertEquals("输入信息有误", ShadowToast.getTextOfLatestToast());
        for (String lat : new String[]{"-95", "-"}) {
            ((EditText) c.findViewById(R.id.et_lat)).setText(lat);
            c.findViewById(R.id.tv_start).performClick();
            assertTrue(lat, c.isShowing());
        }
        ((EditText) c.findViewById(R.id.et_lat)).setText("30.5");
        ((EditText) c.findViewById(R.id.et_lon)).setText("114.3");
        // A valid pair moves the camera and closes the dialog.
        c.findViewById(R.id.tv_start).performClick();
        assertEquals(30.5, map.getCameraPosition().target.getLatitude(), 1e-9);
        assertFalse(c.isShowing());
    }

    @Test
    public void theOfflineListShowsHidesAndLooksAtAreas() {
        // One area is finished (status 2) and one has its status left unset. Both cover longitudes
        // 116–118 and latitudes 39–41.
        OfflineMapModel done = new OfflineMapModel();
        done.setName("z done " + id());
        done.setBounds("116,39,118,41");
        done.setStatus(2);
        OfflineMapModel.insert(done);
        OfflineMapModel busy = new OfflineMapModel();
        busy.setName("z busy " + id());
        busy.setBounds("116,39,118,41");
        OfflineMapModel.insert(busy);
        OfflineMapActivity list = Robolectric.buildActivity(OfflineMapActivity.class).setup().get();
        // The unfinished area's look button reads as downloading.
        assertEquals("下载中", ((TextView) row(list.findViewById(R.id.recycleView), busy.getName()).findViewById(R.id.tv_look)).getText().toString());
        View row = row(list.findViewById(R.id.recycleView), done.getName());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_look).getVisibility());
        // The switch on the finished row sets its stored status to 1.
        row.findViewById(R.id.switch_lock).performClick();
        assertEquals(1, status(done));
        // Look returns 128 with the centre of the bounds, (116+118)/2 = 117 and (39+41)/2 = 40,
        // and closes the list.
        row.findViewById(R.id.tv_look).performClick();
        assertEquals(128, shadowOf(list).getResultCode());
        assertEquals(117, shadowOf(list).getResultIntent().getDoubleExtra("lon", 0), 1e-9);
        assertEquals(40, shadowOf(list).getResultIntent().getDoubleExtra("lat", 0), 1e-9);
        assertTrue(list.isFinishing());

        OfflineMapActivity other = Robolectric.buildActivity(OfflineMapActivity.class).setup().get();
        // Import returns result code 16.
        other.findViewById(R.id.tv_import).performClick();
        assertEquals(16, shadowOf(other).getResultCode());
    }

    /**
     * Reads the stored status afresh, matching by id. -9 means the area is not stored at all.
     */
    private static int status(OfflineMapModel area) {
        for (OfflineMapModel m : OfflineMapModel.quearyAll()) {
            if (m.getId().equals(area.getId())) {
                return m.getStatus();
            }
        }
        return -9;
    }

    @Test
    public void anAreaDrawnOnTheMapIsDownloadedAndOutlinedOneAtATime() throws Exception {
        ActivityController<TKMapActivity> controller = Robolectric.buildActivity(TKMapActivity.class).setup();
        TKMapActivity a = controller.get();
        MapboxMap map = map(a);
        View mapView = a.findViewById(R.id.mapView);
        // The offline list is started for request 16. Its result 128 moves the camera to the
        // returned centre.
        a.findViewById(R.id.ll_offline_map).performClick();
        IntentForResult offline = started(a, OfflineMapActivity.class);
        assertEquals(16, offline.requestCode);
        shadowOf(a).receiveResult(offline.intent, 128, new Intent().putExtra("lon", 117.0).putExtra("lat", 40.0));
        assertEquals(40, map.getCameraPosition().target.getLatitude(), 1e-9);

        // Result 16 shows the download bar. Four taps make an area, and undo removes the last tap,
        // leaving three corners.
        shadowOf(a).receiveResult(offline.intent, 16, null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.view_map_download_bar).getVisibility());
        for (PointF t : new PointF[]{new PointF(60, 60), new PointF(160, 60), new PointF(160, 210), new PointF(20, 300)}) {
            touch(mapView, t, 0);
        }
        a.findViewById(R.id.iv_map_download_redo).performClick();
        List<LatLng> area = map.getPolygons().get(0).getPoints();
        assertEquals(3, area.size());
        // The bounds string of those corners identifies the stored record below.
        String bounds = new DownLoadMap().getBounds(area).toString();
        a.findViewById(R.id.iv_map_download).performClick();
        // Confirming starts a download and stores the record with status 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_start).performClick();
        assertTrue(Utils.isIsDownLoad());
        OfflineMapModel record = null;
        for (OfflineMapModel m : OfflineMapModel.quearyAll()) {
            if (m.getBounds().equals(bounds)) {
                record = m;
            }
        }
        assertEquals(0, record.getStatus());

        // Drawing and confirming a second area while one is downloading gives the busy toast
        // instead.
        shadowOf(a).receiveResult(offline.intent, 16, null);
        touch(mapView, new PointF(60, 60), 0);
        a.findViewById(R.id.iv_map_download).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_start).performClick();
        assertEquals(a.getString(R.string.str_map_download_msg), ShadowToast.getTextOfLatestToast());

        // Once the download ends, the record has status 2. After pause and resume the map shows
        // its outline as an orange polyline of five points.
        waitFor(() -> !Utils.isIsDownLoad());
        assertEquals(2, status(record));
        controller.pause().resume();
        Polyline outline = polyline(a, 0xFFFFA000);
        assertEquals(5, outline.getPoints().size());
    }

    @Test
    public void theLayersDrawerShowsAndHidesPlansAndFinishedProjects() throws Exception {
        // The plan has status 1 and points at a KML written by TkTest. The finished project has a
        // green trace.
        File kml = TkTest.file("plan.kml", TkTest.KML);
        PlanModel plan = new PlanModel();
        plan.setId(id());
        plan.setName("layer " + plan.getId());
        plan.setLocal_url(kml.getPath());
        plan.setStatus(1);
        PlanModel.insert(plan);
        ProjectModel done = finishedProject("#00FF00");
        TKMapActivity a = open(null);
        // ll_watch opens the layers drawer after a short delay, hence the 100 ms of looper time.
        a.findViewById(R.id.ll_watch).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, a.findViewById(R.id.sv_layers).getVisibility());

        // iv_delete on the plan row toggles the plan. The first press draws its marker and red
        // line, zooms to 12 and links it under project id "". The second press removes all three.
        row(a.findViewById(R.id.recycleView), plan.getName()).findViewById(R.id.iv_delete).performClick();
        waitFor(() -> marker(a, plan.getId()) != null && polyline(a, 0xFFFF0000) != null);
        assertEquals(12, map(a).getCameraPosition().zoom, 0);
        assertEquals(1, ProjectPlanModel.quearyAllByProjectID("").stream().filter(l -> l.getPlan_id().equals(plan.getId())).count());
        row(a.findViewById(R.id.recycleView), plan.getName()).findViewById(R.id.iv_delete).performClick();
        assertNull(marker(a, plan.getId()));
        assertNull(polyline(a, 0xFFFF0000));
        assertEquals(0, ProjectPlanModel.quearyAllByProjectID("").stream().filter(l -> l.getPlan_id().equals(plan.getId())).count());

        // A project row toggles the same way. Its point marker and trace source appear, with the
        // trace layer in its own colour, and then go.
        row(a.findViewById(R.id.recycleView_project), done.getName()).performClick();
        String point = ProjectPointModel.quearyAllByProjectID(done.getId()).get(0).getId();
        waitFor(() -> marker(a, point) != null && map(a).getSource(done.getId()) != null);
        assertEquals(rgba("#00FF00"), lineColor(a, "linelayer_bg_" + done.getId()));
        row(a.findViewById(R.id.recycleView_project), done.getName()).performClick();
        assertNull(marker(a, point));
        assertNull(map(a).getSource(done.getId()));
    }

    @Test
    public void aKmlOpenedFromAnotherAppIsUploadedLinkedAndDrawn() throws Exception {
        File kml = TkTest.file("outside.kml", TkTest.KML);
        // The file arrives as a VIEW intent. The plan is stored and drawn off the main thread, so
        // the test polls until both the row and the marker exist.
        TKMapActivity a = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(kml)));
        PlanModel[] plan = new PlanModel[1];
        waitFor(() -> {
            for (PlanModel p : PlanModel.quearyAll()) {
                if (kml.getPath().equals(p.getLocal_url())) {
                    plan[0] = p;
                }
            }
            return plan[0] != null && marker(a, plan[0].getId()) != null;
        });
        // The plan takes the file name and status 1, and with no project running it is linked
        // under project id "".
        assertEquals("outside.kml", plan[0].getName());
        assertEquals(1, plan[0].getStatus());
        assertEquals(1, ProjectPlanModel.quearyAllByProjectID("").stream().filter(l -> l.getPlan_id().equals(plan[0].getId())).count());

        Uri unreadable = Uri.parse("content://nowhere/x.kml");
        // A content URI whose stream fails on the first read makes opening show the fetch-failed
        // toast.
        shadowOf(ApplicationEx.instance.getContentResolver()).registerInputStream(unreadable, new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("gone");
            }
        });
        open(new Intent(Intent.ACTION_VIEW, unreadable));
        assertEquals("获取失败", ShadowToast.getTextOfLatestToast());
    }

    /** The detail screens reach the map that is already open (singleTask), through onNewIntent. */
    @Test
    public void extrasLinkAPlanShowAProjectOrResumeEditingOne() throws Exception {
        ActivityController<TKMapActivity> controller = Robolectric.buildActivity(TKMapActivity.class).setup();
        TKMapActivity a = controller.get();
        ProjectModel running = startProject(a, "running");
        File kml = TkTest.file("linked.kml", TkTest.KML);
        String planId = id();
        // The path and id extras link the plan to the running project and draw its marker.
        controller.newIntent(new Intent().putExtra("path", kml.getPath()).putExtra("id", planId));
        waitFor(() -> marker(a, planId) != null);
        assertEquals(1, ProjectPlanModel.quearyAllByProjectID(running.getId()).size());

        ProjectModel done = finishedProject("#F9686E");
        // A projectid extra alone draws that project's point.
        controller.newIntent(new Intent().putExtra("projectid", done.getId()));
        String point = ProjectPointModel.quearyAllByProjectID(done.getId()).get(0).getId();
        waitFor(() -> marker(a, point) != null);

        ProjectModel edit = finishedProject("#F9686E");
        edit.setStatus(0);
        ProjectModel.update(edit);
        // isEdit makes the given project current. The running one is finished with status 1, the
        // edited id is stored and set in ConstantValues, and its point is drawn.
        controller.newIntent(new Intent().putExtra("projectid", edit.getId()).putExtra("isEdit", true));
        assertEquals(1, ProjectModel.selectByID(running.getId()).get(0).getStatus());
        assertEquals(edit.getId(), SPLightweightDBUtil.getInstance().getCurrentProjectId());
        assertEquals(edit.getId(), ConstantValues.CURRENT_PROJECT_ID);
        assertNotNull(marker(a, ProjectPointModel.quearyAllByProjectID(edit.getId()).get(0).getId()));

        // With no map screen running, the project is drawn once the map is ready.
        ProjectModel shown = finishedProject("#F9686E");
        TKMapActivity fresh = open(new Intent().putExtra("projectid", shown.getId()));
        String shownPoint = ProjectPointModel.quearyAllByProjectID(shown.getId()).get(0).getId();
        waitFor(() -> marker(fresh, shownPoint) != null);
        assertEquals(2, coordinates(fresh, shown.getId()));
    }

    @Test
    public void settingsChangeTraceWidthTraceColourPointColourAndKeepTheScreenOn() {
        TKMapActivity a = open(null);
        // With no project running, the picked point colour is kept for the next one.
        a.findViewById(R.id.ll_point_color_setting).performClick();
        shadowOf(a).receiveResult(started(a, ColorSelectedActivity.class).intent, Activity.RESULT_OK, new Intent().putExtra("color", "#654321"));
        ProjectModel p = startProject(a, "style");
        assertEquals("#654321", p.getPoint_color());
        fix(39.9, 116.39);
        fix(39.9004, 116.39);
        a.findViewById(R.id.ll_setting_bar).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_setting).getVisibility());
        a.findViewById(R.id.ll_trace_width_setting).performClick();
        Dialog width = ShadowDialog.getLatestDialog();
        ((SeekBar) width.findViewById(R.id.search_bar)).setProgress(5);
        width.findViewById(R.id.tv_start).performClick();
        assertEquals(5, ProjectModel.selectByID(p.getId()).get(0).getLine_width());
        assertEquals(22.5f, ((LineLayer) map(a).getLayer("linelayer_bg_trace")).getLineWidth().value, 0);

        a.findViewById(R.id.ll_trace_color_setting).performClick();
        IntentForResult trace = started(a, ColorSelectedActivity.class);
        // The trace colour screen is started for request 144. Because that screen does not run
        // here, the static trace colour is set by hand to the picked value.
        assertEquals(144, trace.requestCode);
        ConstantValues.CURRENT_TRACE_COLOR = "#00FF00";
        shadowOf(a).receiveResult(trace.intent, Activity.RESULT_OK, new Intent().putExtra("color", "#00FF00"));
        assertEquals("#00FF00", ProjectModel.selectByID(p.getId()).get(0).getLine_color());
        assertEquals(rgba("#00FF00"), lineColor(a, "linelayer_bg_trace"));

        a.findViewById(R.id.ll_point_color_setting).performClick();
        IntentForResult point = started(a, ColorSelectedActivity.class);
        // A point colour pick updates the row and CURRENT_POINT_COLOR but leaves the trace colour
        // unchanged.
        shadowOf(a).receiveResult(point.intent, Activity.RESULT_OK, new Intent().putExtra("color", "#123456"));
        assertEquals("#123456", ProjectModel.selectByID(p.getId()).get(0).getPoint_color());
        assertEquals("#123456", ConstantValues.CURRENT_POINT_COLOR);
        assertEquals("#00FF00", ConstantValues.CURRENT_TRACE_COLOR);
        // Each swatch shows its own colour.
        assertEquals(android.graphics.Color.parseColor("#00FF00"), ((GradientDrawable) a.findViewById(R.id.v_trace_color).getBackground()).getColor().getDefaultColor());
        assertEquals(android.graphics.Color.parseColor("#123456"), ((GradientDrawable) a.findViewById(R.id.v_point_color).getBackground()).getColor().getDefaultColor());

        // The screen holds a wake lock, and unchecking iv_laup_setting releases it.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        ((CheckBox) a.findViewById(R.id.iv_laup_setting)).setChecked(false);
        assertFalse(lock.isHeld());
    }

    @Test
    public void openingMovesStoredProjectsAndContactsToTheCurrentUser() throws Throwable {
        // Asks the local server for the old user id, and stores a contact under it. On open the
        // stored project takes the current uid at once, while the contact moves later, hence the
        // wait.
        String reply = LocalServer.call(new GatewayModelParser2<>(String.class), cb -> FreemesoServiceUtil.getOldUID(ApplicationEx.instance, cb));
        String old = com.alibaba.fastjson.JSON.parseObject(reply).getString("data");
        ContactsModel contact = new ContactsModel();
        contact.setUid(old);
        contact.setContacts_name("c " + id());
        contact.setContacts_phone_number("13900000000");
        ContactsModel.insert(contact);
        ProjectModel p = finishedProject("#F9686E");
        ConstantValues.CURRENT_UID = "me " + id();
        open(null);
        assertEquals(ConstantValues.CURRENT_UID, ProjectModel.selectByID(p.getId()).get(0).getUid());
        waitFor(() -> ContactsModel.quearyAllByUID(ConstantValues.CURRENT_UID).size() == 1);
    }

    @Test
    public void promptsLeadToTheLocationBatteryAndNotificationSettings() {
        // Notifications off, GPS off and the manufacturer set, so all three prompts appear.
        shadowOf((NotificationManager) ApplicationEx.instance.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        shadowOf((LocationManager) ApplicationEx.instance.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ShadowBuild.setManufacturer("Xiaomi");
        TKMapActivity a = open(null);
        // The location settings screen opens at once. The other prompts are delayed, so 300 ms of
        // looper time run first.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The TipDialog's setting button opens the vendor power component for request 272. The
        // alert's button then opens the app notification settings.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof TipDialog) {
                d.findViewById(R.id.tv_setting).performClick();
            }
        }
        IntentForResult miui = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.miui.powerkeeper", miui.intent.getComponent().getPackageName());
        assertEquals(272, miui.requestCode);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_go_set).performClick();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void closingWithin300msDropsTheDelayedStart() {
        shadowOf((NotificationManager) ApplicationEx.instance.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        // Closing before the 300 ms delay releases the wake lock and drops the delayed prompts, so
        // no alert appears even after another second.
        Robolectric.buildActivity(TKMapActivity.class).setup().pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theMapButtonsLocateTurnTheCompassOpenToolsAndLibraryAndExit() {
        TKMapActivity a = open(null);
        MapboxMap map = map(a);
        View compass = a.findViewById(R.id.zhinazhenView);
        // The first direction press hides the compass, and later presses toggle it.
        a.findViewById(R.id.iv_map_direction).performClick();
        assertEquals(View.INVISIBLE, compass.getVisibility());
        fix(39.9, 116.39);
        // Locate centres the map on the fix and selects the button. Any other camera move
        // deselects it.
        a.findViewById(R.id.iv_map_location).performClick();
        assertEquals(39.9, map.getCameraPosition().target.getLatitude(), 1e-9);
        assertTrue(a.findViewById(R.id.iv_map_location).isSelected());
        map.setCameraPosition(new CameraPosition.Builder().zoom(10).build());
        assertFalse(a.findViewById(R.id.iv_map_location).isSelected());
        a.findViewById(R.id.iv_map_direction).performClick();
        assertEquals(View.VISIBLE, compass.getVisibility());
        a.findViewById(R.id.iv_map_direction).performClick();
        assertEquals(View.INVISIBLE, compass.getVisibility());

        // The tools dialog reaches the transform and emergency screens, v_desigin_progect opens
        // the KMZ file screen, and iv_user finishes the map.
        a.findViewById(R.id.ll_tools).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_change).performClick();
        assertEquals(ProjTransformActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.ll_tools).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_help).performClick();
        assertEquals(EmergencyActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.v_desigin_progect).performClick();
        assertEquals(KMZFileActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.iv_user).performClick();
        assertTrue(a.isFinishing());
    }
}
