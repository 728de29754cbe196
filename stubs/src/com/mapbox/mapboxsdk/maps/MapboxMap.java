/*
 * Stand-in for the Mapbox Maps SDK 6.x (native renderer, not usable here): MapboxMap keeps what the
 * app puts on the map in plain collections and draws nothing. It holds the camera, the markers,
 * polylines and polygons (the getters return copies), the style URL with its sources and layers
 * (bottom to top), and the listeners. The MapView's touch events call the click, long-click and
 * marker-click listeners; camera changes call the camera listener.
 * Differences from the SDK: a style "loads" at once and holds only the annotation layer (its own
 * layers are not read from the style file); animateCamera jumps at once; addLayerAbove/Below with an
 * unknown layer id adds the layer on top; removeSource does not check that a layer still uses it.
 */
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.mapbox.mapboxsdk.annotations.Annotation;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polygon;
import com.mapbox.mapboxsdk.annotations.PolygonOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MapboxMap {

    /** The layer that the SDK adds to every style for its markers. */
    private static final String ANNOTATION_LAYER_ID = "com.mapbox.annotations.points";

    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection;
    private final LocationComponent locationComponent = new LocationComponent();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private long nextAnnotationId;

    private String styleUrl;
    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final List<Layer> layers = new ArrayList<>();

    private OnCameraChangeListener onCameraChangeListener;
    private OnMarkerClickListener onMarkerClickListener;
    private final List<OnMapClickListener> onMapClickListeners = new ArrayList<>();
    private final List<OnMapLongClickListener> onMapLongClickListeners = new ArrayList<>();

    MapboxMap(MapView mapView) {
        projection = new Projection(this, mapView);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return projection;
    }

    public LocationComponent getLocationComponent() {
        return locationComponent;
    }

    // Camera

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** A null target or a negative zoom keeps the current one. */
    public void setCameraPosition(CameraPosition position) {
        LatLng target = position.target != null ? position.target : cameraPosition.target;
        double zoom = position.zoom >= 0 ? position.zoom : cameraPosition.zoom;
        cameraPosition = new CameraPosition(target, zoom);
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(cameraPosition);
        }
    }

    public void animateCamera(CameraUpdate update, int durationMs) {
        setCameraPosition(update.getCameraPosition(this));
    }

    /** Moves the camera so that the map follows a drag of dx, dy pixels. */
    void scrollBy(float dx, float dy) {
        PointF centre = projection.toScreenLocation(cameraPosition.target);
        setCameraPosition(new CameraPosition(projection.fromScreenLocation(new PointF(centre.x - dx, centre.y - dy)),
                cameraPosition.zoom));
    }

    // Listeners

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void addOnMapClickListener(OnMapClickListener listener) {
        onMapClickListeners.add(listener);
    }

    public void addOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListeners.add(listener);
    }

    /** A tap on the view: a marker under it takes the tap, else the map click listeners get its LatLng. */
    void onTap(PointF point) {
        Marker marker = markerAt(point);
        if (marker != null) {
            if (onMarkerClickListener != null) {
                // The listener's return value is ignored here, while in the SDK a false return
                // lets the map select the marker and show its info window.
                onMarkerClickListener.onMarkerClick(marker);
            }
            return;
        }
        LatLng latLng = projection.fromScreenLocation(point);
        for (OnMapClickListener listener : new ArrayList<>(onMapClickListeners)) {
            listener.onMapClick(latLng);
        }
    }

    void onLongPress(PointF point) {
        LatLng latLng = projection.fromScreenLocation(point);
        for (OnMapLongClickListener listener : new ArrayList<>(onMapLongClickListeners)) {
            listener.onMapLongClick(latLng);
        }
    }

    /** The topmost marker whose icon covers the point; an icon stands centred above its position. */
    private Marker markerAt(PointF point) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.getIcon() == null || marker.getIcon().getBitmap() == null) {
                continue;
            }
            Bitmap icon = marker.getIcon().getBitmap();
            PointF anchor = projection.toScreenLocation(marker.getPosition());
            if (Math.abs(point.x - anchor.x) <= icon.getWidth() / 2f && point.y <= anchor.y
                    && point.y >= anchor.y - icon.getHeight()) {
                return marker;
            }
        }
        return null;
    }

    // Annotations

    public Marker addMarker(MarkerOptions options) {
        Marker marker = options.getMarker();
        markers.add(marker);
        marker.setMapboxMap(this, nextAnnotationId++);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = options.getPolyline();
        if (!polylines.contains(polyline)) {
            polylines.add(polyline);
            polyline.setMapboxMap(this, nextAnnotationId++);
        }
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = options.getPolygon();
        if (!polygons.contains(polygon)) {
            polygons.add(polygon);
            polygon.setMapboxMap(this, nextAnnotationId++);
        }
        return polygon;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public List<Polygon> getPolygons() {
        return new ArrayList<>(polygons);
    }

    public void removeMarker(Marker marker) {
        removeAnnotation(marker);
    }

    public void removePolyline(Polyline polyline) {
        removeAnnotation(polyline);
    }

    public void removePolygon(Polygon polygon) {
        removeAnnotation(polygon);
    }

    /** Takes the annotation off this map; one that is not on it is left alone. */
    public void removeAnnotation(Annotation annotation) {
        if (markers.remove(annotation) || polylines.remove(annotation) || polygons.remove(annotation)) {
            annotation.setMapboxMap(null, -1);
        }
    }

    /** Removes every marker, polyline and polygon. */
    public void clear() {
        List<Annotation> all = new ArrayList<>();
        all.addAll(markers);
        all.addAll(polylines);
        all.addAll(polygons);
        for (Annotation annotation : all) {
            removeAnnotation(annotation);
        }
    }

    // Style

    /** Loads a style: its runtime sources and layers are dropped, the annotation layer is added. */
    public void setStyleUrl(String url) {
        styleUrl = url;
        sources.clear();
        layers.clear();
        layers.add(new Layer(ANNOTATION_LAYER_ID) {
        });
    }

    public String getStyleUrl() {
        return styleUrl;
    }

    public Source getSource(String id) {
        return sources.get(id);
    }

    public void addSource(Source source) {
        if (sources.containsKey(source.getId())) {
            // The SDK throws CannotAddSourceException for a duplicate id, but this stub throws
            // IllegalStateException.
            throw new IllegalStateException("Source " + source.getId() + " already exists");
        }
        sources.put(source.getId(), source);
    }

    public Source removeSource(String id) {
        return sources.remove(id);
    }

    public Layer getLayer(String id) {
        int index = indexOfLayer(id);
        return index < 0 ? null : layers.get(index);
    }

    public void addLayer(Layer layer) {
        addLayerAt(layer, layers.size());
    }

    public void addLayerAbove(Layer layer, String above) {
        int index = indexOfLayer(above);
        addLayerAt(layer, index < 0 ? layers.size() : index + 1);
    }

    public void addLayerBelow(Layer layer, String below) {
        int index = indexOfLayer(below);
        addLayerAt(layer, index < 0 ? layers.size() : index);
    }

    public Layer removeLayer(String id) {
        int index = indexOfLayer(id);
        return index < 0 ? null : layers.remove(index);
    }

    /** Nothing is drawn, so the image is not kept. */
    public void addImage(String name, Bitmap image) {
    }

    private void addLayerAt(Layer layer, int index) {
        if (indexOfLayer(layer.getId()) >= 0) {
            // The SDK throws CannotAddLayerException for a duplicate id, but this stub throws
            // IllegalStateException.
            throw new IllegalStateException("Layer " + layer.getId() + " already exists");
        }
        layers.add(index, layer);
    }

    private int indexOfLayer(String id) {
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }
}
