/*
 * Test helpers for the map and library tests, as static methods on a class that cannot be
 * instantiated. reset starts the local server and logs in once per JVM, caching the token. It then
 * writes the shared ConstantValues statics back to fixed values and cleans project rows in the
 * database, so tests should call it before opening screens. fix pushes a synthetic GPS fix
 * straight into LocationUtil, while waitFor and waitForServerReplies pump the main looper until a
 * condition holds. map, touch, row and file drive views and make input files.
 */
package com.mirezo.freemeso.main.tk;

import android.app.Activity;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mirezo.freemeso.ApplicationEx;
import com.mirezo.freemeso.R;
import com.mirezo.freemeso.config.ConstantValues;
import com.mirezo.freemeso.db.ProjectModel;
import com.mirezo.freemeso.db.ProjectPlanModel;
import com.mirezo.freemeso.http.HttpUtil;
import com.mirezo.freemeso.romote.FreemesoServiceUtil;
import com.mirezo.freemeso.romote.GatewayModelParser1;
import com.mirezo.freemeso.romote.LocalServer;
import com.mirezo.freemeso.util.LocationUtil;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps shared by the map and library tests: the local server with a logged-in account, the
 * state earlier tests leave in statics and in the database, location fixes and waiting.
 */
final class TkTest {

    /**
     * Kept across tests in the same JVM, so the login call runs only on the first reset; every
     * reset copies it into ConstantValues.CURRENT_TOKEN.
     */
    private static String token;

    /**
     * One point placemark and one line placemark; the line takes its style from Style "s" through
     * styleUrl "#s".
     */
    static final String KML = "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
            + "<Style id=\"s\"><LineStyle><color>ff0000ff</color><width>3</width></LineStyle></Style>"
            + "<Placemark><name>P1</name><Point><coordinates>116.40,39.91,0</coordinates></Point></Placemark>"
            + "<Placemark><name>L1</name><styleUrl>#s</styleUrl><LineString><coordinates>116.40,39.91 116.41,39.92</coordinates></LineString></Placemark>"
            + "</Document></kml>";

    /** Logs in, resets the statics, unlinks the plans of "no project" and ends running projects. */
    static void reset() throws Throwable {
        LocalServer.start();
        if (token == null) {
            Object data = LocalServer.call(new GatewayModelParser1<>(Object.class),
                    cb -> FreemesoServiceUtil.NewLogin(ApplicationEx.instance, "13800000000", "123456", cb));
            // The parsed reply is serialized back to JSON and reparsed, so the "token" field is
            // read whatever type the parser returned.
            token = JSON.parseObject(JSON.toJSONString(data)).getString("token");
        }
        ConstantValues.CURRENT_TOKEN = token;
        ConstantValues.CURRENT_UID = "";
        ConstantValues.CURRENT_PROJECT_ID = "";
        ConstantValues.lastLoc = null;
        ConstantValues.currentMiles = 0;
        ConstantValues.NEED_RECORD_TRACE = false;
        ConstantValues.CURRENT_TRACE_COLOR = "#F9686E";
        ConstantValues.CURRENT_POINT_COLOR = "#FF3B30";
        ConstantValues.CURRENT_TRACE_WIDTH = 2;
        // Clearing the singleton field means the next LocationUtil.getInstance call cannot hand
        // back the instance an earlier test configured.
        ReflectionHelpers.setStaticField(LocationUtil.class, "instance", null);
        // FileProvider keeps the roots it read, with an earlier test's storage folders.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Plan links stored with project id "" belong to "no project"; each is deleted by plan id
        // under that same empty project id.
        for (ProjectPlanModel link : ProjectPlanModel.quearyAllByProjectID("")) {
            ProjectPlanModel.delete(link.getPlan_id(), "");
        }
        // Projects with status 0 are set to status 1 and saved, which ends them before the next
        // test starts.
        for (ProjectModel p : ProjectModel.selectByStatus(0)) {
            p.setStatus(1);
            ProjectModel.update(p);
        }
    }

    /** A GPS fix as LocationManager would hand it to LocationUtil. */
    static void fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAltitude(52.7);
        l.setAccuracy(5);
        // Stamped with the current wall-clock time, so the fix carries a present time.
        l.setTime(System.currentTimeMillis());
        Bundle extras = new Bundle();
        extras.putInt("satellites", 10);
        l.setExtras(extras);
        // Calls the listener directly, bypassing LocationManager, so LocationUtil handles the fix
        // synchronously on the calling thread.
        LocationUtil.getInstance().onLocationChanged(l);
    }

    /** Idles the main looper until done holds, while worker threads and the server answer. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to 30 s, testing done only after idling, so tasks that worker
        // threads posted run first; on timeout the test fails.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
        }
        fail("timed out");
    }

    /**
     * Idles the main looper until no server call is queued or running and every reply has been
     * handed on, so that no screen's reply lands in a later test. OkHttp ends a call only after
     * its callback has posted the reply, and a reply may start further calls.
     */
    static void waitForServerReplies() throws InterruptedException {
        Dispatcher calls = HttpUtil.getClient().dispatcher();
        waitFor(() -> {
            // While a call is queued or running, its reply may still be posted, so the wait cannot
            // end yet.
            if (calls.runningCallsCount() + calls.queuedCallsCount() > 0) {
                return false;
            }
            // Idles once more after the counts reach zero, because the last callback may have just
            // posted a reply; that reply can start new calls, so the counts are checked again.
            shadowOf(Looper.getMainLooper()).idle();
            return calls.runningCallsCount() + calls.queuedCallsCount() == 0;
        });
    }

    static MapboxMap map(Activity activity) {
        // The one-element array lets the lambda store the map; if getMapAsync does not run the
        // callback before it returns, null is returned.
        MapboxMap[] map = new MapboxMap[1];
        ((MapView) activity.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    /** A touch on the view at p, held for pressMs. */
    static void touch(View view, PointF p, long pressMs) {
        // Both events share down time t and the up event is stamped t + pressMs, so the view sees
        // a press lasting pressMs, e.g. 0 for a plain tap.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + pressMs, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }

    /**
     * The row of a list whose tv_content reads name, or null. A RecyclerView holds only the rows on
     * screen, so it is scrolled down a screen at a time until the row shows.
     */
    static View row(ViewGroup list, String name) {
        while (true) {
            for (int i = 0; i < list.getChildCount(); i++) {
                // Expects every visible child to contain a tv_content TextView, and compares its
                // whole text exactly with name.
                if (((TextView) list.getChildAt(i).findViewById(R.id.tv_content)).getText().toString().equals(name)) {
                    return list.getChildAt(i);
                }
            }
            // Stops for lists that are not RecyclerViews, lists not yet laid out (height 0) and
            // lists already at the bottom.
            if (!(list instanceof RecyclerView) || list.getHeight() == 0 || !list.canScrollVertically(1)) {
                return null;
            }
            // Scrolls by one full height to bring the next screen of rows into view, then checks
            // the children again.
            list.scrollBy(0, list.getHeight());
        }
    }

    static File file(String name, String text) throws Exception {
        // Each call gets its own temp directory, so two files with the same name never overwrite
        // each other.
        File f = new File(Files.createTempDirectory("tk").toFile(), name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private TkTest() {
    }
}
