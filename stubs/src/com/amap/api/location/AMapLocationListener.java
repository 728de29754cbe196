/*
 * Stand-in for the AMap (Gaode) location SDK (not served): AMapLocationListener gets each fix.
 */
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
