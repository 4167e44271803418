/*
 * Plain mutable record of one GPS fix: a long timestamp, latitude and longitude as doubles, and
 * accuracy as a float. Each value is set and read through its own accessor after the empty
 * constructor. The package-visible version field starts at 1, and nothing here changes it.
 */
package com.bramerel.positioning.positioning;

/**
 * A GPS positioning record point.
 */
public class GpsFix {
    int version = 1;

    private long timestamp;

    private double latitude;

    private double longitude;

    private float accuracy;

    public GpsFix(){}

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public float getAccuracy() {
        return accuracy;
    }
}
