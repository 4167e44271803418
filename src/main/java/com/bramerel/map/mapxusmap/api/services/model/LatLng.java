/*
 * A second LatLng type, apart from the one in the map model package that markers use; it holds two
 * doubles with getters, setters and Parcelable support, and has no equals, so two instances
 * compare by identity.
 */
package com.bramerel.map.mapxusmap.api.services.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A point as the map server sends it (JSON fields lat and lon).
 */
public class LatLng implements Parcelable {

    private double lat;
    private double lon;

    public LatLng() {
    }

    public LatLng(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    @Override
    public String toString() {
        return "LatLng{lat=" + lat + ", lon=" + lon + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Latitude goes first, and the parcel constructor reads in the same order, e.g. (22.3,
        // 114.1) comes back as lat 22.3, lon 114.1.
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lon);
    }

    protected LatLng(Parcel in) {
        this(in.readDouble(), in.readDouble());
    }

    public static final Creator<LatLng> CREATOR = new Creator<LatLng>() {
        @Override
        public LatLng createFromParcel(Parcel source) {
            return new LatLng(source);
        }

        @Override
        public LatLng[] newArray(int size) {
            return new LatLng[size];
        }
    };
}
