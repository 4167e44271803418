/*
 * Holds an indoor position: latitude, longitude, floor and building id. It has value equality and
 * Parcelable support, so it can be sent in a Parcel. It can be built empty, from the four values,
 * or by copying those four values from an IndoorLocation.
 */
package com.bramerel.map.mapxusmap.api.services.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.map.mapxusmap.positioning.IndoorLocation;

import java.util.Objects;

public class IndoorLatLng implements Parcelable {

    /**
     * Coordinates are boxed Doubles, so each may be null; a default-constructed instance has all
     * four fields null.
     */
    private Double lat;
    private Double lon;
    private String floor;
    private String buildingId;

    public IndoorLatLng() {
    }

    public IndoorLatLng(Double lat, Double lon, String floor, String buildingId) {
        this.lat = lat;
        this.lon = lon;
        this.floor = floor;
        this.buildingId = buildingId;
    }

    /**
     * Throws NullPointerException if indoorLocation is null.
     */
    public IndoorLatLng(IndoorLocation indoorLocation) {
        this.lat = indoorLocation.getLatitude();
        this.lon = indoorLocation.getLongitude();
        this.floor = indoorLocation.getFloor();
        this.buildingId = indoorLocation.getBuilding();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        IndoorLatLng that = (IndoorLatLng) o;
        // Objects.equals tolerates null fields. Double.equals compares bits, so 0.0 and -0.0 are
        // unequal while two NaN values are equal. The getClass check means an instance of a
        // subclass is never equal to an instance of this class.
        return Objects.equals(lat, that.lat) &&
                Objects.equals(lon, that.lon) &&
                Objects.equals(floor, that.floor) &&
                Objects.equals(buildingId, that.buildingId);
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

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal instances get equal hashes.
        return Objects.hash(lat, lon, floor, buildingId);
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
    public String toString() {
        return "IndoorLatLng{" +
                "lat=" + lat +
                ", lon=" + lon +
                ", floor='" + floor + '\'' +
                ", buildingId='" + buildingId + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used instead of writeDouble so that a null coordinate survives the round
        // trip. The write order lat, lon, floor, buildingId must match the read order in the
        // Parcel constructor.
        dest.writeValue(this.lat);
        dest.writeValue(this.lon);
        dest.writeString(this.floor);
        dest.writeString(this.buildingId);
    }

    public IndoorLatLng(Parcel in) {
        this.lat = (Double) in.readValue(Double.class.getClassLoader());
        this.lon = (Double) in.readValue(Double.class.getClassLoader());
        this.floor = in.readString();
        this.buildingId = in.readString();
    }

    public static final Creator<IndoorLatLng> CREATOR = new Creator<IndoorLatLng>() {
        @Override
        public IndoorLatLng createFromParcel(Parcel source) {
            return new IndoorLatLng(source);
        }

        @Override
        public IndoorLatLng[] newArray(int size) {
            return new IndoorLatLng[size];
        }
    };
}
