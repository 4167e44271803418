// Stand-in for the Mapbox markerview plugin v9 (com.mapbox.mapboxsdk.plugins.markerview.MarkerViewManager), which Maven
// Central does not serve: adds each marker's view to the MapView and repositions it on every camera change.
package com.mapbox.mapboxsdk.plugins.markerview;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds each marker's view to the map view, moves markers with a LatLng to their projected screen
 * points on camera changes, and ignores adds and removes after onDestroy.
 */
public class MarkerViewManager implements MapView.OnCameraDidChangeListener {
    private final MapView mapView;
    private final MapboxMap mapboxMap;
    private final List<MarkerView> markers = new ArrayList<>();
    private boolean destroyed;

    public MarkerViewManager(MapView mapView, MapboxMap mapboxMap) {
        this.mapView = mapView;
        this.mapboxMap = mapboxMap;
        mapView.addOnCameraDidChangeListener(this);
    }

    public void addMarker(MarkerView markerView) {
        if (destroyed || markers.contains(markerView)) return;
        markerView.manager = this;
        markers.add(markerView);
        mapView.addView(markerView.getView());
        update(markerView);
    }

    public void removeMarker(MarkerView markerView) {
        if (destroyed || !markers.remove(markerView)) return;
        markerView.manager = null;
        mapView.removeView(markerView.getView());
    }

    public List<MarkerView> getMarkers() {
        return new ArrayList<>(markers);
    }

    public void onDestroy() {
        for (MarkerView m : new ArrayList<>(markers)) removeMarker(m);
        mapView.removeOnCameraDidChangeListener(this);
        destroyed = true;
    }

    void update(MarkerView m) {
        if (m.getLatLng() != null) m.update(mapboxMap.getProjection().toScreenLocation(m.getLatLng()));
    }

    @Override
    public void onCameraDidChange(boolean animated) {
        for (MarkerView m : markers) update(m);
    }
}
