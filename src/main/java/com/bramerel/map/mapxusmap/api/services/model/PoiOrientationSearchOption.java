/*
 * Each field is public and boxed, so any input not set stays null; the chained setters store the
 * value as given and return this.
 */
package com.bramerel.map.mapxusmap.api.services.model;

/**
 * POIs seen from a point in a direction (degrees from north) within a radius in metres.
 */
public class PoiOrientationSearchOption {

    public IndoorLatLng mIndoorLatLng;
    /**
     * No range check here, so a value such as 450 or -90 is stored as is.
     */
    public Integer mOrientation;
    public Integer mMeterRadius;
    public String mSearchType;

    public PoiOrientationSearchOption indoorLatLng(IndoorLatLng indoorLatLng) {
        this.mIndoorLatLng = indoorLatLng;
        return this;
    }

    public PoiOrientationSearchOption orientation(Integer orientation) {
        this.mOrientation = orientation;
        return this;
    }

    public PoiOrientationSearchOption meterRadius(Integer meterRadius) {
        this.mMeterRadius = meterRadius;
        return this;
    }

    public PoiOrientationSearchOption searchType(String searchType) {
        this.mSearchType = searchType;
        return this;
    }
}
