/*
 * Wraps a map marker's data: title, snippet, position, icon resource, building and floor. It keeps
 * the values in its own fields and mirrors title, snippet, position and icon onto an attached
 * platform Marker when one is present. Changes to building or floor go through MarkerManager so
 * its index follows them.
 */
package com.bramerel.map.mapxusmap;

import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.bramerel.map.mapxusmap.api.map.BramerelMapContext;
import com.bramerel.map.mapxusmap.api.map.interfaces.overlay.IMarker;
import com.bramerel.map.mapxusmap.api.map.model.LatLng;

import java.util.UUID;

public class IndoorMarker implements IMarker {
    /**
     * A random UUID is fixed at construction, so the id stays stable for the marker's whole life,
     * whatever else changes.
     */
    private String markerId = UUID.randomUUID().toString();

    private Object object;

    private String title;

    private String snippet;

    private LatLng position;

    private Integer icon;

    private String buildingId;

    private String floor;

    private Marker original;

    private MarkerManager manager;

    public IndoorMarker(MarkerManager manager) {
        this.manager = manager;
    }

    @Override
    public Marker getOriginal() {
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
    public String getId() {
        return markerId;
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
    public String getSnippet() {
        return snippet;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setBuildingId(String buildingId) {
        // unindexMarker runs while the old building id is still set and indexMarker runs after the
        // new one is set. Swapping that order would hand the manager the wrong value. setFloor
        // follows the same rule.
        manager.unindexMarker(this);
        this.buildingId = buildingId;
        manager.indexMarker(this);
    }

    @Override
    public void setFloor(String floorId) {
        manager.unindexMarker(this);
        this.floor = floorId;
        manager.indexMarker(this);
    }

    @Override
    public void setIcon(Integer icon) {
        this.icon = icon;
        // Before a Marker is attached the value is only stored, and setOriginal does not push
        // stored values. The icon is a drawable resource id loaded through IconFactory with the
        // shared BramerelMapContext context.
        if(original != null) {
            Icon mapboxIcon = IconFactory.getInstance(BramerelMapContext.getContext()).fromResource(icon);
            original.setIcon(mapboxIcon);
        }
    }

    @Override
    public void setObject(Object object) {
        this.object = object;
    }

    @Override
    public void setPosition(LatLng position) {
        this.position = position;
        if(original != null) {
            original.setPosition(CoordinateConverter.toMapboxLatLng(position));
        }
    }

    @Override
    public void setSnippet(String snippet) {
        this.snippet = snippet;
        if(original != null) {
            original.setSnippet(snippet);
        }
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
        if(original != null) {
            original.setTitle(title);
        }
    }

    @Override
    public void setOriginal(Marker original) {
        // Only records the platform marker. Later setter calls on title, snippet, position or icon
        // update it; values set earlier are not applied.
        this.original = original;
    }
}
