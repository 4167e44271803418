/*
 * Holds the inputs for a nearby POI search: keyword, center, meter radius, sort, category, ordinal
 * and building id. It also has paging fields from PagingSearchOption, for which this class
 * declares no fluent setter.
 */
package com.bramerel.map.mapxusmap.api.services.model;

public class PoiNearbySearchOption extends PagingSearchOption {
    public String mKeyword = null;

    public com.bramerel.map.mapxusmap.api.map.model.LatLng mLocation = null;

    /**
     * Radius is -1 until meterRadius is called.
     */
    public int mMeterRadius = -1;

    /**
     * Sort starts as AbsoluteDistance and is replaced with whatever value sort is given.
     */
    public String mSort = "AbsoluteDistance";



    public String mCategory;

    /**
     * Ordinal starts at 0, the int default, and category starts at null.
     */
    public int mOrdinal;

    public String mBuildingId = null;

    public PoiNearbySearchOption() {

    }

    public PoiNearbySearchOption category(String category){
        mCategory = category;
        return this;
    }

    public PoiNearbySearchOption keyword(String keyword) {
        this.mKeyword = keyword;
        return this;
    }

    public PoiNearbySearchOption buildingId(String buildingId) {
        this.mBuildingId = buildingId;
        return this;
    }

    public PoiNearbySearchOption sort(String sort) {
        this.mSort = sort;
        return this;
    }

    public PoiNearbySearchOption location(com.bramerel.map.mapxusmap.api.map.model.LatLng latlng) {
        this.mLocation = latlng;
        return this;
    }

    public PoiNearbySearchOption meterRadius(int radius) {
        this.mMeterRadius = radius;
        return this;
    }

    public PoiNearbySearchOption ordinal(int ordinal){
        this.mOrdinal = ordinal;
        return this;
    }
}
