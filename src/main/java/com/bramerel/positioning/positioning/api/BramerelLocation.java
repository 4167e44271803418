/*
 * Android Location subclass that adds a building id and a floor, and keeps accuracy in its own
 * field in place of the platform one.
 */
package com.bramerel.positioning.positioning.api;

import android.location.Location;

/**
 * Android Location carrying a building id and floor, always created with provider name "BRAMEREL".
 */
public class BramerelLocation extends Location {

    private String buildingId;
    private BramerelFloor bramerelFloor;
    private float accuracy;

    public BramerelLocation() {
        super("BRAMEREL");
    }

    public String getBuildingId() {
        return buildingId;
    }

    public BramerelFloor getBramerelFloor() {
        return bramerelFloor;
    }

    /**
     * Accuracy lives in this class's own field and the base Location is never told, so
     * Location.hasAccuracy does not reflect a value set here.
     */
    @Override
    public float getAccuracy() {
        return accuracy;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public void setBramerelFloor(BramerelFloor bramerelFloor) {
        this.bramerelFloor = bramerelFloor;
    }

    @Override
    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    /**
     * Latitude, longitude and time go into the base Location, while building, floor and accuracy
     * stay in this class's fields.
     */
    public BramerelLocation(String buildingId, BramerelFloor bramerelFloor, double latitude, double longitude, long time, float accuracy){
        super("BRAMEREL");
        this.buildingId = buildingId;
        this.bramerelFloor = bramerelFloor;
        this.setLatitude(latitude);
        this.setLongitude(longitude);
        this.setTime(time);
        this.accuracy = accuracy;
    }
}
