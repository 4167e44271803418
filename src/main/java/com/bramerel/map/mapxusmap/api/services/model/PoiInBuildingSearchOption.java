/*
 * Adds a category to the in-building search option, plus paging setters, each assigning one field
 * and returning this.
 */
package com.bramerel.map.mapxusmap.api.services.model;

public class PoiInBuildingSearchOption extends InBuildingSearchOption {


    public String mCategory;


    public PoiInBuildingSearchOption() {

    }

    /**
     * Every setter here is declared to return InBuildingSearchOption, which has no category
     * method. In a fluent chain, category must therefore be called first, and only once.
     */
    public InBuildingSearchOption buildingId(String buildingId) {
        this.mBuildingId = buildingId;
        return this;
    }

    public InBuildingSearchOption category(String category) {
        this.mCategory = category;
        return this;
    }

    public InBuildingSearchOption floor(String floor) {
        this.mFloor = floor;
        return this;
    }

    public InBuildingSearchOption keyword(String keyword) {
        this.mKeyword = keyword;
        return this;
    }

    public InBuildingSearchOption pageCapacity(int capacity) {
        this.mPageCapacity = capacity;
        return this;
    }

    public InBuildingSearchOption pageNum(int page) {
        this.mPageNum = page;
        return this;
    }

}
