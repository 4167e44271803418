/*
 * Holds a map marker's properties and mirrors them onto a wrapped Mapbox Symbol once one is
 * attached. Each setter asks the manager to unindex the marker, changes the field, pushes any
 * visual change to the Symbol and calls updateSymbol, then reindexes. Until setOriginal is called,
 * changes are only stored in fields.
 */
package com.bramerel.map.mapxusmap;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.plugins.annotation.Symbol;
import com.bramerel.map.mapxusmap.api.map.interfaces.overlay.ISymbolMarker;
import com.bramerel.map.mapxusmap.api.map.model.LatLng;

import java.util.UUID;

public class SymbolMarkerImpl implements ISymbolMarker {
    /**
     * Random UUID made once per instance, so the id never changes over the marker's life.
     */
    private final String id = UUID.randomUUID().toString();
    private final SymbolMarkerManager manager;

    /**
     * Stays null until setOriginal is called; the setters check it before touching the Symbol.
     */
    private Symbol original;

    private String buildingId;
    private String floor;
    private Integer icon;
    private PointF iconOffset;
    private Float iconSize;
    private Object object;
    private LatLng position;

    public SymbolMarkerImpl(SymbolMarkerManager manager) {
        this.manager = manager;
    }

    @Override
    public Symbol getOriginal() {
        return original;
    }

    @Override
    public String getBuildingId() {
        return buildingId;
    }

    @Override
    public String getFloor() {
        return floor;
    }

    @Override
    public Integer getIcon() {
        return icon;
    }

    @Override
    public PointF getIconOffset() {
        return iconOffset;
    }

    @Override
    public Float getIconSize() {
        return iconSize;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Object getObject() {
        return object;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public void setBuildingId(String buildingId) {
        // The unindex and index calls bracket the change, so the manager drops the marker while it
        // still holds the old value and takes it back with the new one.
        manager.unindexMarker(this);
        this.buildingId = buildingId;
        manager.indexMarker(this);
    }

    @Override
    public void setFloor(String floor) {
        manager.unindexMarker(this);
        this.floor = floor;
        manager.indexMarker(this);
    }

    @Override
    public void setIcon(Integer icon) {
        manager.unindexMarker(this);
        this.icon = icon;
        if (original != null) {
            // The icon is registered with the manager first, and the Symbol refers to it by its
            // number as a string, so icon 42 becomes image name "42".
            manager.addIconImage(icon);
            original.setIconImage(icon.toString());
            manager.updateSymbol(getOriginal());
        }
        manager.indexMarker(this);
    }

    @Override
    public void setIconOffset(PointF iconOffset) {
        manager.unindexMarker(this);
        this.iconOffset = iconOffset;
        if (original != null) {
            original.setIconOffset(iconOffset);
            manager.updateSymbol(getOriginal());
        }
        manager.indexMarker(this);
    }

    @Override
    public void setIconSize(Float iconSize) {
        manager.unindexMarker(this);
        this.iconSize = iconSize;
        if (original != null) {
            original.setIconSize(iconSize);
            manager.updateSymbol(getOriginal());
        }
        manager.indexMarker(this);
    }

    @Override
    public void setObject(Object object) {
        manager.unindexMarker(this);
        this.object = object;
        manager.indexMarker(this);
    }

    @Override
    public void setPosition(LatLng position) {
        manager.unindexMarker(this);
        this.position = position;
        if (original != null) {
            // The Symbol needs Mapbox coordinates, so the position is converted first.
            original.setLatLng(CoordinateConverter.toMapboxLatLng(position));
            manager.updateSymbol(getOriginal());
        }
        manager.indexMarker(this);
    }

    @Override
    public void setOriginal(Symbol original) {
        // Only stores the Symbol: values already set are not copied onto it, and the index is left
        // as it is.
        this.original = original;
    }

}
