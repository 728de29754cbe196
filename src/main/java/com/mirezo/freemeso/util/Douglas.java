/*
 * Thins a polyline with Douglas-Peucker. compress copies the points into latitude and longitude
 * arrays, and keep seeds the two end indices. split then recurses over sub-ranges, collecting
 * indices, and compress sorts them and maps them back to points. keep is shared with
 * DouglasTraces.
 */
package com.mirezo.freemeso.util;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Douglas-Peucker thinning of a line: the first and last points stay, and a point in between
 * stays when it lies farther than the tolerance (in metres) from the chord of its part.
 */
public class Douglas {

    private final ArrayList<LatLng> points;
    private final double tolerance;

    public Douglas(ArrayList<LatLng> points, double tolerance) {
        this.points = points;
        this.tolerance = tolerance;
    }

    /**
     * The kept points in their original order.
     */
    public List<LatLng> compress() {
        double[] lat = new double[points.size()];
        double[] lon = new double[points.size()];
        for (int i = 0; i < lat.length; i++) {
            lat[i] = points.get(i).getLatitude();
            lon[i] = points.get(i).getLongitude();
        }
        List<Integer> kept = keep(lat, lon, tolerance);
        // split adds indices depth-first, so they are out of order until sorted.
        Collections.sort(kept);
        List<LatLng> result = new ArrayList<>();
        for (int i : kept) {
            result.add(points.get(i));
        }
        return result;
    }

    /**
     * Indices of the points that stay, in the order the splitting finds them.
     */
    static List<Integer> keep(double[] lat, double[] lon, double tolerance) {
        List<Integer> kept = new ArrayList<>();
        // An empty list keeps nothing, and a single point keeps only itself.
        if (lat.length > 0) {
            kept.add(0);
        }
        if (lat.length > 1) {
            kept.add(lat.length - 1);
            split(lat, lon, tolerance, 0, lat.length - 1, kept);
        }
        return kept;
    }

    private static void split(double[] lat, double[] lon, double tolerance, int first, int last, List<Integer> kept) {
        int farthest = -1;
        // Because the search starts from the tolerance, a point exactly at the tolerance is
        // dropped.
        double max = tolerance;
        for (int i = first + 1; i < last; i++) {
            double d = distance(lat, lon, i, first, last);
            if (d > max) {
                max = d;
                farthest = i;
            }
        }
        // farthest lies strictly between first and last, so no index is added twice; both halves
        // share it as an endpoint.
        if (farthest > 0) {
            kept.add(farthest);
            split(lat, lon, tolerance, first, farthest, kept);
            split(lat, lon, tolerance, farthest, last, kept);
        }
    }

    /**
     * Metres from point p to the segment a-b, on a plane tangent at a.
     */
    private static double distance(double[] lat, double[] lon, int p, int a, int b) {
        double mPerDegLat = 111320.0;
        // This is a flat scale taken at a's latitude: at 60° one degree of longitude counts as
        // 55660 m.
        double mPerDegLon = 111320.0 * Math.cos(Math.toRadians(lat[a]));
        double bx = (lon[b] - lon[a]) * mPerDegLon, by = (lat[b] - lat[a]) * mPerDegLat;
        double px = (lon[p] - lon[a]) * mPerDegLon, py = (lat[p] - lat[a]) * mPerDegLat;
        double length2 = bx * bx + by * by;
        // t is p's projection on the chord, clamped to the segment, so a point beyond an end
        // measures to that end; a zero-length chord measures to a.
        double t = length2 == 0 ? 0 : Math.max(0, Math.min(1, (px * bx + py * by) / length2));
        return Math.hypot(px - t * bx, py - t * by);
    }
}
