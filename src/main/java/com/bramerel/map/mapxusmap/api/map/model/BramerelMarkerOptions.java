/*
 * Collects the settings for one marker through setters that each store a value and return the same
 * object, so calls chain, e.g. new BramerelMarkerOptions().setPosition(p).setTitle("Gate").
 * Nothing is checked when a value is set: a field stays null until its setter runs, and a null
 * argument is stored as given.
 */
package com.bramerel.map.mapxusmap.api.map.model;

/**
 * A marker to add: its position, and its building and floor (both set, or neither for a marker on
 * every floor), icon, title and snippet.
 */
public class BramerelMarkerOptions {
    private LatLng position;
    private String buildingId;
    private String floor;
    /**
     * Boxed, so null stands for an icon that was never set rather than a zero id.
     */
    private Integer icon;
    private String title;
    private String snippet;

    public BramerelMarkerOptions() {
    }

    public LatLng getPosition() {
        return position;
    }

    public BramerelMarkerOptions setPosition(LatLng position) {
        this.position = position;
        return this;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public BramerelMarkerOptions setBuildingId(String buildingId) {
        this.buildingId = buildingId;
        return this;
    }

    public String getFloor() {
        return floor;
    }

    public BramerelMarkerOptions setFloor(String floor) {
        this.floor = floor;
        return this;
    }

    public Integer getIcon() {
        return icon;
    }

    public BramerelMarkerOptions setIcon(Integer icon) {
        this.icon = icon;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public BramerelMarkerOptions setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getSnippet() {
        return snippet;
    }

    public BramerelMarkerOptions setSnippet(String snippet) {
        this.snippet = snippet;
        return this;
    }
}
