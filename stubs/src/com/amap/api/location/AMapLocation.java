/*
 * Stand-in for the AMap (Gaode) location SDK (not served; it needs the device's location service):
 * AMapLocation, an android.location.Location with the satellite count and the address that the AMap
 * fix carries. Whoever turns a fix into one sets those two.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private int satellites;
    private String address = "";

    public AMapLocation(Location location) {
        super(location);
    }

    public int getSatellites() {
        return satellites;
    }

    public void setSatellites(int satellites) {
        this.satellites = satellites;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public AMapLocation clone() {
        AMapLocation copy = new AMapLocation(this);
        copy.satellites = satellites;
        copy.address = address;
        return copy;
    }
}
