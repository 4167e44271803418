package com.bramerel.map.mapxusmap.services.model;

import com.bramerel.map.mapxusmap.api.services.model.building.IndoorBuildingInfo;

import java.util.List;

/**
 * One page of buildings and the number of all matches.
 */
public class IndoorBuildingDataResult {
    private List<IndoorBuildingInfo> buildings;
    private int total;

    public List<IndoorBuildingInfo> getBuildings() {
        return buildings;
    }

    public int getTotal() {
        return total;
    }
}
