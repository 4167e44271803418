/*
 * Gathers a symbol marker's settings through chained setters that each store a value and return
 * this. Only the icon size and offset have defaults; every other field stays null until set, and
 * setters accept null without complaint.
 */
package com.bramerel.map.mapxusmap.api.map.model;

import android.graphics.PointF;

/**
 * A symbol marker to add: position, building and floor, icon (a drawable id), icon size and offset,
 * and any data the caller wants back on a click.
 */
public class SymbolMarkerOptions {
    private LatLng position;
    private String buildingId;
    private String floor;
    private Integer icon;
    /**
     * Defaults to 1.0f; setIconSize(null) replaces the default with null.
     */
    private Float iconSize = 1.0f;
    /**
     * Each options object gets its own PointF, and the getter hands back that same instance, so
     * changing its x or y through the getter changes these options.
     */
    private PointF symbolIconOffset = new PointF(0, 0);
    /**
     * Any object; it is stored as given, not copied.
     */
    private Object symbolData;

    public SymbolMarkerOptions() {
    }

    public LatLng getPosition() {
        return position;
    }

    public SymbolMarkerOptions setPosition(LatLng position) {
        this.position = position;
        return this;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public SymbolMarkerOptions setBuildingId(String buildingId) {
        this.buildingId = buildingId;
        return this;
    }

    public String getFloor() {
        return floor;
    }

    public SymbolMarkerOptions setFloor(String floor) {
        this.floor = floor;
        return this;
    }

    public Integer getIcon() {
        return icon;
    }

    public SymbolMarkerOptions setIcon(Integer icon) {
        this.icon = icon;
        return this;
    }

    public Float getIconSize() {
        return iconSize;
    }

    public SymbolMarkerOptions setIconSize(Float iconSize) {
        this.iconSize = iconSize;
        return this;
    }

    public PointF getSymbolIconOffset() {
        return symbolIconOffset;
    }

    public SymbolMarkerOptions setSymbolIconOffset(PointF symbolIconOffset) {
        this.symbolIconOffset = symbolIconOffset;
        return this;
    }

    public Object getSymbolData() {
        return symbolData;
    }

    public SymbolMarkerOptions setSymbolData(Object symbolData) {
        this.symbolData = symbolData;
        return this;
    }
}
