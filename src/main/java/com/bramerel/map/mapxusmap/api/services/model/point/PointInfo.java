/*
 * Describes one place found near a point. The constructor sets the identifiers, floor, a type
 * string, a name map and a location, and none of these has a setter. buildingName is the only
 * field that can change afterwards, and toString prints every field except buildingName.
 */
package com.bramerel.map.mapxusmap.api.services.model.point;

import com.bramerel.map.mapxusmap.api.services.model.LatLng;

import java.util.Map;

/**
 * A building or a POI found near a point.
 */
public class PointInfo {
    private String id;
    private String buildingId;
    private String floor;
    private String type;
    private Map<String, String> name;
    private Map<String, String> buildingName;
    private LatLng location;

    /**
     * buildingName is not a constructor parameter; it stays null until setBuildingName is called.
     */
    public PointInfo(String id, String buildingId, String floor, String type, Map<String, String> name, LatLng location) {
        this.id = id;
        this.buildingId = buildingId;
        this.floor = floor;
        this.type = type;
        this.name = name;
        this.location = location;
    }

    public String getId() {
        return id;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public String getFloor() {
        return floor;
    }

    public String getType() {
        return type;
    }

    public Map<String, String> getName() {
        return name;
    }

    public Map<String, String> getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(Map<String, String> buildingName) {
        this.buildingName = buildingName;
    }

    public LatLng getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return "PointInfo{id='" + id + '\'' + ", buildingId='" + buildingId + '\'' + ", floor='" + floor + '\'' + ", type='" + type
                + '\'' + ", name=" + name + ", location=" + location + '}';
    }
}
