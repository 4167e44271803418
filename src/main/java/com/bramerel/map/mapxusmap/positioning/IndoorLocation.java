package com.bramerel.map.mapxusmap.positioning;

import android.location.Location;

/**
 *  An indoor location extends Location, it is to reflect that the position is at 2D level. Yet, it also
 *  includes building and floor info to identify the indoor space.
 */
public class IndoorLocation extends Location {
    private String building;
    private String floor;
    /**
     * This field is separate from the accuracy kept by Location and changes only through
     * setAccuracy, except that the constructor copying a Location takes that Location's accuracy.
     */
    private float accuracy;

    public IndoorLocation(Location location, String building, String floor) {
        super(location);
        this.accuracy = super.getAccuracy();
        this.building = building;
        this.floor = floor;
    }

    @Override
    public float getAccuracy() {
        return accuracy;
    }

    /**
     * Floor comes before building here, the reverse of the other constructor. Mixing up the two
     * string arguments compiles without error.
     */
    public IndoorLocation(String provider, double latitude, double longitude, String floor, String building, long time) {
        super(provider);
        this.setLatitude(latitude);
        this.setLongitude(longitude);
        this.setTime(time);
        this.floor = floor;
        this.building = building;
    }

    public String getBuilding() {
        return building;
    }

    public String getFloor() {
        return floor;
    }

    @Override
    public void setAccuracy(float accuracy) {
        super.setAccuracy(accuracy);
        this.accuracy = accuracy;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    @Override
    public String toString() {
        return "IndoorLocation{" +
                "building='" + building + '\'' +
                ", floor='" + floor + '\'' +
                ", accuracy=" + accuracy +
                "} " + super.toString();
    }
}
