// Stand-in for the Mapbox Maps SDK v9 (com.mapbox.mapboxsdk.annotations.Marker): a legacy marker's position, icon and texts.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * In this stub the setters only store the value, while the SDK's setters also redraw a marker that
 * is already on a map.
 */
public class Marker {
    private long id = -1;
    private LatLng position;
    private String title;
    private String snippet;
    private Icon icon;

    Marker(MarkerOptions options) {
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        icon = options.getIcon();
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSnippet() { return snippet; }
    public void setSnippet(String snippet) { this.snippet = snippet; }
    public Icon getIcon() { return icon; }
    public void setIcon(Icon icon) { this.icon = icon; }
}
