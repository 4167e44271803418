/*
 * Holds a longitude/latitude pair, optionally tied to a building id and a floor, and passes it
 * through a Parcel. writeToParcel and the Parcel constructor both use the order buildingId, floor,
 * lon, lat.
 */
package com.bramerel.map.mapxusmap.api.services.model.planning;

import android.os.Parcel;
import android.os.Parcelable;

public class RoutePlanningPoint implements Parcelable {
    private String buildingId;
    private String floor;

    private Double lon;
    private Double lat;

    /**
     * Longitude comes before latitude in the arguments, so swapping them places the point
     * somewhere else.
     */
    public RoutePlanningPoint(String buildingId, String floor, Double lon, Double lat) {
        this.buildingId = buildingId;
        this.floor = floor;
        this.lon = lon;
        this.lat = lat;
    }

    /**
     * Leaves buildingId and floor null, and writeString and readString carry those nulls through a
     * Parcel unchanged.
     */
    public RoutePlanningPoint(Double lon, Double lat) {
        this.lon = lon;
        this.lat = lat;
    }

    public RoutePlanningPoint(Parcel in) {
        this.buildingId = in.readString();
        this.floor = in.readString();
        // readValue restores each boxed Double, or null if writeValue wrote null, and lon must
        // stay ahead of lat to match writeToParcel.
        this.lon = (Double) in.readValue(Double.class.getClassLoader());
        this.lat = (Double) in.readValue(Double.class.getClassLoader());
    }

    public String getBuildingId() {
        return buildingId;
    }

    public String getFloor() {
        return floor;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLon() {
        return lon;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.buildingId);
        dest.writeString(this.floor);
        dest.writeValue(this.lon);
        dest.writeValue(this.lat);
    }

    /**
     * The no-argument constructor leaves all four fields null until the setters run.
     */
    public RoutePlanningPoint() {
    }

    public static final Creator<RoutePlanningPoint> CREATOR = new Creator<RoutePlanningPoint>() {
        @Override
        public RoutePlanningPoint createFromParcel(Parcel source) {
            return new RoutePlanningPoint(source);
        }

        @Override
        public RoutePlanningPoint[] newArray(int size) {
            return new RoutePlanningPoint[size];
        }
    };
}
