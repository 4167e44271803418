/*
 * Carries the keyword, floor and building id for an in-building search, plus paging fields
 * inherited from PagingSearchOption, through fluent setters that return this.
 */
package com.bramerel.map.mapxusmap.api.services.model;

public class InBuildingSearchOption extends PagingSearchOption {


    /**
     * All three fields stay null until they are set.
     */
    public String mKeyword = null;
    public String mFloor = null;
    public String mBuildingId = null;

    public InBuildingSearchOption() {

    }

    public InBuildingSearchOption keyword(String keyword) {
        this.mKeyword = keyword;
        return this;
    }

    public InBuildingSearchOption floor(String floor) {
        mFloor = floor;
        return this;
    }

    public InBuildingSearchOption buildingId(String buildingId) {
        this.mBuildingId = buildingId;
        return this;
    }


}
