/*
 * Mutable holder for a venue id, a floor index and a floor name, filled through setters after the
 * no-argument constructor. The fields are package-visible, and version stays at 1 with no
 * accessor.
 */
package com.bramerel.positioning.positioning;

public class FloorRecord {
    String venueId;
    int floorIndex;
    String floorName;
    private int version = 1;

    public FloorRecord(){}

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }

    public int getFloorIndex() {
        return floorIndex;
    }

    public void setFloorIndex(int floorIndex) {
        this.floorIndex = floorIndex;
    }

    public String getVenueId() {
        return venueId;
    }

    public String getFloorName() {
        return floorName;
    }
}
