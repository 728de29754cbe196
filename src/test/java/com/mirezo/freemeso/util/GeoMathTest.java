/*
 * Checks the pure geometry helpers against fixed numbers: WGS-84 to GCJ-02 offsets and their
 * inverse, a bearing, Gauss-Krüger projections in three datums, Douglas-Peucker thinning of LatLng
 * and TraceModel lines, the bounds string of an offline map area, and the fix noise filter. Each
 * test stands alone apart from the noise filter, whose calls depend on one another in order.
 */
package com.mirezo.freemeso.util;

import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mirezo.freemeso.db.TraceModel;
import com.mirezo.freemeso.util.offlinemap.Bounds;
import com.mirezo.freemeso.util.offlinemap.DownLoadMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * Coordinate offsets, Gauss-Krüger projections, line thinning, offline bounds and the fix noise
 * filter.
 */
@RunWith(RobolectricTestRunner.class)
public class GeoMathTest {

    @Test
    public void gcj02OffsetsChinaOnlyAndInvertsBack() {
        // A point in Beijing is shifted about 140 m north and 560 m east. The Point overload takes
        // longitude first.
        LatLng gcj = CoordinateConverter.WGS2GCjPoint(new LatLng(39.915, 116.404));
        assertEquals(39.91640428150164, gcj.getLatitude(), 1e-12);
        assertEquals(116.41024449916938, gcj.getLongitude(), 1e-12);
        Point point = CoordinateConverter.WGS2GCjPoint(116.404, 39.915);
        assertEquals(116.41024449916938, point.longitude(), 1e-12);
        LatLng wgs = CoordinateConverter.GCj2WGSPoint(gcj);
        // The inverse is only approximate, so it is checked to 1e-8 degrees.
        assertEquals(39.915, wgs.getLatitude(), 1e-8);
        assertEquals(116.404, wgs.getLongitude(), 1e-8);
        // Outside China the point is returned unchanged, and a delta of 0 demands that exactly.
        LatLng paris = CoordinateConverter.WGS2GCjPoint(new LatLng(48.85, 2.35));
        assertEquals(48.85, paris.getLatitude(), 0);
        assertEquals(2.35, paris.getLongitude(), 0);
        // A step due east at the same latitude gives a bearing of 90°.
        assertEquals(90, LocationUtil.bearing(39.9, 116.0, 39.9, 116.1), 0.1);
    }

    @Test
    public void gaussKrugerZonesOfTheThreeDatums() {
        assertXY(448633.278, 4418643.776, Proj4Transform.GPS2Bj54Transform(true, 117, 116.4, 39.9));
        // 3° zone 39 and 6° zone 20 both have their centre at 117°E. The easting within the zone
        // is therefore the same, 448688.832, and only the leading zone number differs.
        assertXY(39448688.832, 4418600.062, Proj4Transform.GPS2XA80Transform(true, 39, 116.4, 39.9));
        assertXY(20448688.832, 4418600.062, Proj4Transform.GPS2XA80Transform(false, 20, 116.4, 39.9));
        // GPS22000Transform takes no meridian argument, so this call comes first to set 117 for
        // it.
        Proj4Transform.get2000Instance(117);
        assertXY(448688.856, 4418598.001, Proj4Transform.GPS22000Transform(116.4, 39.9));
    }

    private static void assertXY(double x, double y, com.mirezo.freemeso.bean.Point p) {
        // The tolerance is 1 cm.
        assertEquals(x, p.x, 0.01);
        assertEquals(y, p.y, 0.01);
    }

    @Test
    public void douglasKeepsEndsAndCornersInOrder() {
        // East 85 m with a 0.11 m wiggle (1e-6° of latitude), then north 111 m.
        ArrayList<LatLng> line = new ArrayList<>(Arrays.asList(new LatLng(39.9, 116.0), new LatLng(39.900001, 116.0005),
                new LatLng(39.9, 116.001), new LatLng(39.901, 116.001)));
        // The 0.11 m wiggle is under the 0.5 tolerance, so the middle point is dropped. The corner
        // at index 2 is kept, and so are both ends.
        List<LatLng> kept = new Douglas(line, 0.5).compress();
        assertEquals(Arrays.asList(line.get(0), line.get(2), line.get(3)), kept);

        List<TraceModel> traces = new ArrayList<>();
        for (LatLng p : line) {
            TraceModel t = new TraceModel();
            t.setLat(p.getLatitude());
            t.setLon(p.getLongitude());
            traces.add(t);
        }
        // DouglasTraces thins in the same way but keeps the original TraceModel objects, as
        // assertSame checks.
        List<TraceModel> thinned = new DouglasTraces(traces, 0.5).compress();
        assertEquals(3, thinned.size());
        assertSame(traces.get(2), thinned.get(1));
    }

    @Test
    public void offlineBoundsAreTheBoxOfThePointsAsStored() {
        // The minimum longitude 116.2 comes from the third point and the minimum latitude 39.8
        // from the second. The maxima, 116.5 and 40.1, come from the second and first points.
        Bounds bounds = new DownLoadMap().getBounds(Arrays.asList(new LatLng(40.1, 116.4), new LatLng(39.8, 116.5), new LatLng(40.0, 116.2)));
        // The offline list and the map read it back as minLon,minLat,maxLon,maxLat.
        assertEquals("116.2,39.8,116.5,40.1", bounds.toString());
    }

    @Test
    public void noiseFilterDropsALoneJumpAndTakesAConfirmedOne() {
        LatLng last = new LatLng(39.9, 116.0);
        // 0.001° of latitude is about 111 m: within 2.5 s at 50 m/s. 0.01° is not.
        assertNotNull(NoiseFilterUtil.filterNoise(last, fix(39.901, 116.0), 2500));
        // 39.91 is about 1.1 km from the last point, too far for 2.5 s, so it is rejected.
        assertNull(NoiseFilterUtil.filterNoise(last, fix(39.91, 116.0), 2500));
        // 39.93 is about 2.2 km from the rejected 39.91 as well, so that earlier fix does not
        // confirm it.
        assertNull(NoiseFilterUtil.filterNoise(last, fix(39.93, 116.0), 2500));
        // This fix lies about 55 m from the rejected 39.93 and is accepted. The filter therefore
        // keeps rejected fixes between calls, and the order of these calls matters.
        LatLng confirmed = NoiseFilterUtil.filterNoise(last, fix(39.9305, 116.0), 2500);
        assertEquals(39.9305, confirmed.getLatitude(), 1e-9);
    }

    /**
     * The AMapLocation is built from a platform Location that carries only latitude and longitude.
     */
    private static AMapLocation fix(double lat, double lon) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        return new AMapLocation(location);
    }
}
