/*
 * Holds the keyword, center location and radius for a nearby search, along with inherited paging,
 * filled through fluent setters that return this.
 */
package com.bramerel.map.mapxusmap.api.services.model;

public class NearbySearchOption extends PagingSearchOption {


    public String mKeyword = null;
    /**
     * Fully qualified LatLng type from the map model package; it stays null until location is set.
     */
    public com.bramerel.map.mapxusmap.api.map.model.LatLng mLocation = null;
    /**
     * Radius is -1 until radius is called.
     */
    public int mRadius = -1;

    public NearbySearchOption() {

    }

    public NearbySearchOption pageNum(int page) {
        this.mPageNum = page;
        return this;
    }

    public NearbySearchOption pageCapacity(int pageCapacity) {
        this.mPageCapacity = pageCapacity;
        return this;
    }

    public NearbySearchOption keyword(String keyword) {
        this.mKeyword = keyword;
        return this;
    }

    public NearbySearchOption location(com.bramerel.map.mapxusmap.api.map.model.LatLng latlng) {
        this.mLocation = latlng;
        return this;
    }

    public NearbySearchOption radius(int radius) {
        this.mRadius = radius;
        return this;
    }
}
