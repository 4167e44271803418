// Stand-in for the Mapbox Maps SDK v9 (com.mapbox.mapboxsdk.camera.CameraUpdateFactory): camera updates computed from the
// map's current camera and view size, called members only.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition p) {
        return map -> p;
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return map -> new CameraPosition.Builder(map.getCameraPosition()).target(latLng).build();
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, double zoom) {
        return map -> new CameraPosition.Builder(map.getCameraPosition()).target(latLng).zoom(zoom).build();
    }

    public static CameraUpdate zoomTo(double zoom) {
        return map -> new CameraPosition.Builder(map.getCameraPosition()).zoom(zoom).build();
    }

    public static CameraUpdate zoomBy(double by) {
        return map -> new CameraPosition.Builder(map.getCameraPosition()).zoom(map.getCameraPosition().zoom + by).build();
    }

    public static CameraUpdate bearingTo(double bearing) {
        return map -> new CameraPosition.Builder(map.getCameraPosition()).bearing(bearing).build();
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return newLatLngBounds(bounds, padding, padding, padding, padding);
    }

    /** The largest zoom at which the box fits the view less the padding (512-dp tiles, as Mapbox GL). */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int left, int top, int right, int bottom) {
        return map -> {
            double w = Math.max(1, map.getProjection().getViewWidth() - left - right);
            double h = Math.max(1, map.getProjection().getViewHeight() - top - bottom);
            double density = map.getProjection().getDensity();
            double x1 = com.mapbox.mapboxsdk.maps.Projection.mercatorX(bounds.getLonWest());
            double x2 = com.mapbox.mapboxsdk.maps.Projection.mercatorX(bounds.getLonEast());
            double y1 = com.mapbox.mapboxsdk.maps.Projection.mercatorY(bounds.getLatNorth());
            double y2 = com.mapbox.mapboxsdk.maps.Projection.mercatorY(bounds.getLatSouth());
            double zx = Math.log(w / density / 512.0 / Math.max(1e-12, Math.abs(x2 - x1))) / Math.log(2);
            double zy = Math.log(h / density / 512.0 / Math.max(1e-12, Math.abs(y2 - y1))) / Math.log(2);
            return new CameraPosition.Builder(map.getCameraPosition()).target(bounds.getCenter()).zoom(Math.min(zx, zy)).build();
        };
    }
}
