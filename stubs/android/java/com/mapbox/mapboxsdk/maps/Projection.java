// Stand-in for the Mapbox Maps SDK v9 (com.mapbox.mapboxsdk.maps.Projection): Web Mercator between LatLng and view pixels
// from the camera (target, zoom, bearing; 512-dp tiles as Mapbox GL) and the view size. Tilt is not applied.
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public class Projection {
    private final MapboxMap map;

    Projection(MapboxMap map) {
        this.map = map;
    }

    public static double mercatorX(double lon) {
        return (lon + 180.0) / 360.0;
    }

    public static double mercatorY(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    static double lonOf(double x) {
        return x * 360.0 - 180.0;
    }

    static double latOf(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    public int getViewWidth() {
        return map.viewWidth();
    }

    public int getViewHeight() {
        return map.viewHeight();
    }

    public float getDensity() {
        return map.density();
    }

    private double scale(CameraPosition c) {
        return 512.0 * Math.pow(2, c.zoom) * getDensity();
    }

    public PointF toScreenLocation(LatLng latLng) {
        CameraPosition c = map.getCameraPosition();
        double s = scale(c);
        double dx = (mercatorX(latLng.getLongitude()) - mercatorX(c.target.getLongitude())) * s;
        double dy = (mercatorY(latLng.getLatitude()) - mercatorY(c.target.getLatitude())) * s;
        double b = Math.toRadians(c.bearing);
        double rx = dx * Math.cos(b) + dy * Math.sin(b);
        double ry = -dx * Math.sin(b) + dy * Math.cos(b);
        return new PointF((float) (getViewWidth() / 2.0 + rx), (float) (getViewHeight() / 2.0 + ry));
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPosition c = map.getCameraPosition();
        double s = scale(c);
        double rx = point.x - getViewWidth() / 2.0, ry = point.y - getViewHeight() / 2.0;
        double b = Math.toRadians(c.bearing);
        double dx = rx * Math.cos(b) - ry * Math.sin(b);
        double dy = rx * Math.sin(b) + ry * Math.cos(b);
        return new LatLng(latOf(mercatorY(c.target.getLatitude()) + dy / s), lonOf(mercatorX(c.target.getLongitude()) + dx / s));
    }

    public VisibleRegion getVisibleRegion() {
        int w = getViewWidth(), h = getViewHeight();
        LatLng tl = fromScreenLocation(new PointF(0, 0)), tr = fromScreenLocation(new PointF(w, 0));
        LatLng bl = fromScreenLocation(new PointF(0, h)), br = fromScreenLocation(new PointF(w, h));
        return new VisibleRegion(tl, tr, bl, br, new LatLngBounds.Builder().include(tl).include(tr).include(bl).include(br).build());
    }

    public double getMetersPerPixelAtLatitude(double latitude) {
        return Math.cos(Math.toRadians(latitude)) * 2 * Math.PI * 6378137.0 / scale(map.getCameraPosition());
    }
}
