/*
 * Four bounds read and written through getters and setters, with value equality and Parcelable
 * support; nothing checks that a min stays below its max, and the no-argument constructor leaves
 * all four at 0.0.
 */
package com.bramerel.map.mapxusmap.api.services.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A latitude/longitude box as the map server sends it.
 */
public class Bbox implements Parcelable {

    private double maxLat;
    private double maxLon;
    private double minLat;
    private double minLon;

    public Bbox() {
    }

    /**
     * Argument order is maxLat, maxLon, minLat, minLon, maximums first; the parcel constructor
     * depends on this order.
     */
    public Bbox(double maxLat, double maxLon, double minLat, double minLon) {
        this.maxLat = maxLat;
        this.maxLon = maxLon;
        this.minLat = minLat;
        this.minLon = minLon;
    }

    public double getMaxLat() {
        return maxLat;
    }

    public void setMaxLat(double maxLat) {
        this.maxLat = maxLat;
    }

    public double getMaxLon() {
        return maxLon;
    }

    public void setMaxLon(double maxLon) {
        this.maxLon = maxLon;
    }

    public double getMinLat() {
        return minLat;
    }

    public void setMinLat(double minLat) {
        this.minLat = minLat;
    }

    public double getMinLon() {
        return minLon;
    }

    public void setMinLon(double minLon) {
        this.minLon = minLon;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Bbox)) return false;
        Bbox bbox = (Bbox) o;
        // Double.compare makes NaN equal NaN and tells 0.0 from -0.0, matching how the boxed
        // values hash in hashCode, so equal boxes always share a hash.
        return Double.compare(bbox.maxLat, maxLat) == 0 && Double.compare(bbox.maxLon, maxLon) == 0
                && Double.compare(bbox.minLat, minLat) == 0 && Double.compare(bbox.minLon, minLon) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(maxLat, maxLon, minLat, minLon);
    }

    @Override
    public String toString() {
        return "Bbox{maxLat=" + maxLat + ", maxLon=" + maxLon + ", minLat=" + minLat + ", minLon=" + minLon + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in constructor order, so the reading side can pass four readDouble calls
        // straight to the four-argument constructor.
        dest.writeDouble(this.maxLat);
        dest.writeDouble(this.maxLon);
        dest.writeDouble(this.minLat);
        dest.writeDouble(this.minLon);
    }

    protected Bbox(Parcel in) {
        // Java evaluates the arguments left to right, so the first double read becomes maxLat and
        // the last minLon, the same order writeToParcel used.
        this(in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble());
    }

    public static final Creator<Bbox> CREATOR = new Creator<Bbox>() {
        @Override
        public Bbox createFromParcel(Parcel source) {
            return new Bbox(source);
        }

        @Override
        public Bbox[] newArray(int size) {
            return new Bbox[size];
        }
    };
}
