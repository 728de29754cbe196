/*
 * Starts a Mapbox offline region download for an OfflineMapModel and reports that a download runs
 * only through a static flag. The flag is set before the asynchronous region creation and cleared
 * on completion or on any error, so isIsDownLoad is true for that whole span. downloadOfflineMap
 * does not test the flag itself; callers that want one download at a time must check isIsDownLoad
 * first.
 */
package com.mirezo.freemeso.util.offlinemap;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineRegionError;
import com.mapbox.mapboxsdk.offline.OfflineRegionStatus;
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;
import com.mirezo.freemeso.ApplicationEx;
import com.mirezo.freemeso.db.OfflineMapModel;

import java.nio.charset.Charset;

/**
 * Offline map downloads through Mapbox's offline manager, one at a time. A finished download
 * shows its area on the map (status 2).
 */
public class Utils {

    private static boolean isDownLoad = false;

    /**
     * true while a download runs.
     */
    public static boolean isIsDownLoad() {
        return isDownLoad;
    }

    /**
     * Downloads the tiles of the style inside the bounds between the zoom levels and marks the
     * model shown when done. A failure ends the download and leaves the model as it was.
     */
    public static void downloadOfflineMap(MapboxMap map, int minZoom, int maxZoom, Bounds bounds, String styleUrl, final OfflineMapModel model) {
        isDownLoad = true;
        // The box is built from its north-east and south-west corners, which together span the
        // whole area.
        LatLngBounds area = new LatLngBounds.Builder()
                .include(new LatLng(bounds.north, bounds.east))
                .include(new LatLng(bounds.south, bounds.west))
                .build();
        // The display density is the pixel ratio, so tiles are fetched for the screen's
        // resolution.
        OfflineTilePyramidRegionDefinition definition = new OfflineTilePyramidRegionDefinition(styleUrl, area, minZoom, maxZoom,
                ApplicationEx.instance.getResources().getDisplayMetrics().density);
        // The model id, as UTF-8 bytes, becomes the region's metadata, tying the stored region
        // back to its model.
        OfflineManager.getInstance(ApplicationEx.instance).createOfflineRegion(definition, model.getId().getBytes(Charset.forName("UTF-8")),
                new OfflineManager.CreateOfflineRegionCallback() {
                    @Override
                    public void onCreate(final OfflineRegion region) {
                        // The observer is attached before the region is activated below, so no
                        // status update is missed.
                        region.setObserver(new OfflineRegion.OfflineRegionObserver() {
                            @Override
                            public void onStatusChanged(OfflineRegionStatus status) {
                                // Status arrives repeatedly while tiles load; only the completed
                                // one is acted on, stopping the region and saving status 2 through
                                // OfflineMapModel.updataStatus.
                                if (status.isComplete()) {
                                    region.setDownloadState(OfflineRegion.STATE_INACTIVE);
                                    model.setStatus(2);
                                    OfflineMapModel.updataStatus(model);
                                    isDownLoad = false;
                                }
                            }

                            @Override
                            public void onError(OfflineRegionError error) {
                                // Any region error stops the region and clears the flag but leaves
                                // the model's status unchanged.
                                region.setDownloadState(OfflineRegion.STATE_INACTIVE);
                                isDownLoad = false;
                            }

                            @Override
                            public void mapboxTileCountLimitExceeded(long limit) {
                                region.setDownloadState(OfflineRegion.STATE_INACTIVE);
                                isDownLoad = false;
                            }
                        });
                        region.setDownloadState(OfflineRegion.STATE_ACTIVE);
                    }

                    @Override
                    public void onError(String error) {
                        // Region creation failed, so no download began; only the flag is reset.
                        isDownLoad = false;
                    }
                });
    }
}
