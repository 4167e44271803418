/*
 * Holds the paging, keyword, center, meter radius and category for a nearby point search. It keeps
 * its own paging fields instead of extending PagingSearchOption, and its setters are fluent.
 */
package com.bramerel.map.mapxusmap.api.services.model;

public class PointNearbySearchOption {
    /**
     * Paging starts at page 1 with a capacity of 100.
     */
    public int mPageNum = 1;

    public int mPageCapacity = 100;

    public String mKeyword = null;

    public com.bramerel.map.mapxusmap.api.map.model.LatLng mLocation = null;

    /**
     * The radius is a double, but meterRadius takes an int that is widened on assignment, so
     * fractional meters cannot be set through it. It is -1 until set.
     */
    public double mMeterRadius = -1;

    public String mCategory;

    public PointNearbySearchOption() {

    }

    public PointNearbySearchOption pageNum(int page) {
        this.mPageNum = page;
        return this;
    }

    public PointNearbySearchOption pageCapacity(int pageCapacity) {
        this.mPageCapacity = pageCapacity;
        return this;
    }

    public PointNearbySearchOption category(String category){
        mCategory = category;
        return this;
    }

    public PointNearbySearchOption keyword(String keyword) {
        this.mKeyword = keyword;
        return this;
    }

    public PointNearbySearchOption location(com.bramerel.map.mapxusmap.api.map.model.LatLng latlng) {
        this.mLocation = latlng;
        return this;
    }

    public PointNearbySearchOption meterRadius(int radius) {
        this.mMeterRadius = radius;
        return this;
    }

}
