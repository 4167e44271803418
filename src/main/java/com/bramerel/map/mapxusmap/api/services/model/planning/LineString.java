/*
 * Stores a GeoJSON-style geometry type and its coordinate rows and flattens them into a Parcel.
 * The writer puts the type, then a row count, then each row as a double array, and the Parcel
 * constructor reads the same sequence, so both sides must change together.
 */
package com.bramerel.map.mapxusmap.api.services.model.planning;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A route's points as GeoJSON sends them: type "LineString", coordinates [lon, lat] pairs.
 */
public class LineString implements Parcelable {
    private String type;
    private double[][] coordinates;

    public LineString() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double[][] getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(double[][] coordinates) {
        this.coordinates = coordinates;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        // A count of -1 marks a null coordinates array, so the reader can tell it apart from an
        // empty one, which is written as 0.
        dest.writeInt(this.coordinates == null ? -1 : this.coordinates.length);
        if (this.coordinates != null) {
            for (double[] c : this.coordinates) {
                dest.writeDoubleArray(c);
            }
        }
    }

    protected LineString(Parcel in) {
        this.type = in.readString();
        int n = in.readInt();
        // Only a non-negative count allocates rows, so for -1 coordinates stays null. Each row is
        // read with its own length; for example, [[114.1, 22.3], [114.2, 22.4]] is written as 2
        // followed by two 2-element arrays.
        if (n >= 0) {
            this.coordinates = new double[n][];
            for (int i = 0; i < n; i++) {
                this.coordinates[i] = in.createDoubleArray();
            }
        }
    }

    public static final Creator<LineString> CREATOR = new Creator<LineString>() {
        @Override
        public LineString createFromParcel(Parcel source) {
            return new LineString(source);
        }

        @Override
        public LineString[] newArray(int size) {
            return new LineString[size];
        }
    };
}
