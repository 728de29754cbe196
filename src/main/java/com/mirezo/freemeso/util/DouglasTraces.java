/*
 * Thins trace rows with the same index selection as Douglas. It copies each row's latitude and
 * longitude into arrays, lets Douglas.keep choose indices, and maps those back to rows.
 */
package com.mirezo.freemeso.util;

import com.mirezo.freemeso.db.TraceModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Douglas-Peucker thinning of trace rows before upload; the tolerance is in metres.
 */
public class DouglasTraces {

    private final List<TraceModel> traces;
    private final double tolerance;

    public DouglasTraces(List<TraceModel> traces, double tolerance) {
        this.traces = traces;
        this.tolerance = tolerance;
    }

    /**
     * The kept rows in their original order.
     */
    public List<TraceModel> compress() {
        double[] lat = new double[traces.size()];
        double[] lon = new double[traces.size()];
        for (int i = 0; i < lat.length; i++) {
            lat[i] = traces.get(i).getLat();
            lon[i] = traces.get(i).getLon();
        }
        List<TraceLatLngPoint> kept = new ArrayList<>();
        // keep returns indices in the order the recursion finds them, so each index is paired with
        // its row in a TraceLatLngPoint before the sort.
        for (int i : Douglas.keep(lat, lon, tolerance)) {
            kept.add(new TraceLatLngPoint(i, traces.get(i)));
        }
        Collections.sort(kept);
        List<TraceModel> result = new ArrayList<>();
        for (TraceLatLngPoint point : kept) {
            result.add(point.latLng);
        }
        return result;
    }
}
