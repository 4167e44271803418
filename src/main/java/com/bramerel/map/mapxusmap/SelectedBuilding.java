package com.bramerel.map.mapxusmap;

import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding;

/**
 * The building shown now and its floor. The floor is kept under the name buildingId (its callers
 * store and read it so); getFloor reads the same value.
 */
public class SelectedBuilding {
    private IndoorBuilding building;
    private String buildingId;

    public SelectedBuilding() {
    }

    public IndoorBuilding getBuilding() {
        return building;
    }

    public void setBuilding(IndoorBuilding building) {
        this.building = building;
    }

    /** The floor shown now. */
    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public String getFloor() {
        return buildingId;
    }
}
