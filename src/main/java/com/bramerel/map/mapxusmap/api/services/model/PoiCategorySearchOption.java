/*
 * Holds the building id and floor for a category search in a building. Unlike the other options,
 * it has no paging and extends no class.
 */
package com.bramerel.map.mapxusmap.api.services.model;

public class PoiCategorySearchOption{

    public String mBuildingId = null;
    public String mFloor = null;

    public PoiCategorySearchOption() {

    }

    public PoiCategorySearchOption buildingId(String buildingId) {
        this.mBuildingId = buildingId;
        return this;
    }

    public PoiCategorySearchOption floor(String floor) {
        mFloor = floor;
        return this;
    }
}
