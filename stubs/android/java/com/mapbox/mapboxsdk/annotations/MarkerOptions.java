// Stand-in for the Mapbox Maps SDK v9 (com.mapbox.mapboxsdk.annotations.MarkerOptions): builder of a legacy Marker.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class MarkerOptions {
    private LatLng position;
    private String title;
    private String snippet;
    private Icon icon;

    public MarkerOptions position(LatLng position) { this.position = position; return this; }
    public MarkerOptions title(String title) { this.title = title; return this; }
    public MarkerOptions snippet(String snippet) { this.snippet = snippet; return this; }
    public MarkerOptions icon(Icon icon) { this.icon = icon; return this; }
    public MarkerOptions setPosition(LatLng position) { return position(position); }
    public MarkerOptions setTitle(String title) { return title(title); }
    public MarkerOptions setSnippet(String snippet) { return snippet(snippet); }
    public MarkerOptions setIcon(Icon icon) { return icon(icon); }
    public LatLng getPosition() { return position; }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    public Icon getIcon() { return icon; }

    /**
     * This stub builds the marker even without a position, while the SDK's getMarker throws
     * InvalidMarkerPositionException when no position was set.
     */
    public Marker getMarker() {
        return new Marker(this);
    }
}
