// Stand-in for the Mapbox markerview plugin v9 (com.mapbox.mapboxsdk.plugins.markerview.MarkerView), which Maven Central
// does not serve: an Android view pinned to a LatLng; the manager places it over the map.
package com.mapbox.mapboxsdk.plugins.markerview;

import android.graphics.PointF;
import android.view.View;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class MarkerView {
    private final View view;
    private LatLng latLng;
    private OnPositionUpdateListener onPositionUpdateListener;
    MarkerViewManager manager;

    public interface OnPositionUpdateListener {
        PointF onUpdate(PointF pointF);
    }

    public MarkerView(LatLng latLng, View view) {
        this.latLng = latLng;
        this.view = view;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
        if (manager != null) manager.update(this);
    }

    public LatLng getLatLng() { return latLng; }
    public View getView() { return view; }

    public void setOnPositionUpdateListener(OnPositionUpdateListener listener) {
        this.onPositionUpdateListener = listener;
    }

    /** Places the view: its top-left at the projected point (the listener may move it), as the plugin does. */
    void update(PointF point) {
        if (onPositionUpdateListener != null) point = onPositionUpdateListener.onUpdate(point);
        view.setX(point.x);
        view.setY(point.y);
    }
}
