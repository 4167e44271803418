/*
 * Represents an immutable latitude/longitude pair in degrees that can be passed between Android
 * components as a Parcelable. The checking constructors wrap longitude into [-180, 180) and clamp
 * latitude into [-90, 90]. The unchecked constructor and the Parcel constructor store values as
 * given. distanceTo gives a great-circle distance in meters, and equality compares the exact bit
 * patterns of both coordinates.
 */
package com.bramerel.map.mapxusmap.api.map.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.map.mapxusmap.api.map.BramerelMapException;

public class LatLng implements Parcelable {
    private static final String TAG = "LatLng";
    public static final Creator<LatLng> CREATOR = new Creator<LatLng>() {

        public LatLng createFromParcel(Parcel in) {
            return new LatLng(in);
        }


        public LatLng[] newArray(int size) {
            return new LatLng[size];
        }
    };
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this(latitude, longitude, true);
    }

    public double distanceTo(LatLng other) {
        double latitude = this.latitude;
        // Identical points return 0 directly, because rounding can push the cosine sum just above
        // 1, where acos gives NaN.
        if (latitude == other.latitude && this.longitude == other.longitude) {
            return 0.0d;
        }
        double lat1 = Math.toRadians(latitude);
        double lng1 = Math.toRadians(this.longitude);
        double lat2 = Math.toRadians(other.getLatitude());
        double lng2 = Math.toRadians(other.getLongitude());
        // 球面余弦公式，乘以地球赤道半径（米）
        return Math.acos((Math.cos(lng1) * Math.cos(lat1) * Math.cos(lat2) * Math.cos(lng2)) + (Math.cos(lat1) * Math.sin(lng1) * Math.cos(lat2) * Math.sin(lng2)) + (Math.sin(lat1) * Math.sin(lat2))) * 6378137.0d;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LatLng)) {
            return false;
        }
        LatLng latLng = (LatLng) o;
        // Comparing bit patterns makes NaN equal to itself and keeps 0.0 and -0.0 apart, which
        // matches what hashCode hashes.
        if (Double.doubleToLongBits(this.latitude) == Double.doubleToLongBits(latLng.latitude) && Double.doubleToLongBits(this.longitude) == Double.doubleToLongBits(latLng.longitude)) {
            return true;
        }
        return false;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    @Override
    public int hashCode() {
        long temp = Double.doubleToLongBits(this.latitude);
        // Folds each double's 64 bits into 32 by XOR-ing the high and low halves, then combines
        // the two with the usual 31 multiplier.
        int result = (31 * 1) + ((int) ((temp >>> 32) ^ temp));
        long temp2 = Double.doubleToLongBits(this.longitude);
        return (result * 31) + ((int) ((temp2 >>> 32) ^ temp2));
    }

    @Override
    public String toString() {
        return "lat/lng: (" + this.latitude + "," + this.longitude + ")";
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        out.writeDouble(this.latitude);
        out.writeDouble(this.longitude);
    }

    /**
     * With isCheck false, both values are stored raw and skip the normalization below.
     */
    public LatLng(double latitude, double longitude, boolean isCheck) {
        if (isCheck) {
            // Out-of-range longitudes wrap by whole turns: 190 gives -170, -190 gives 170, and
            // exactly 180 gives -180.
            if (-180.0d <= longitude && longitude < 180.0d) {
                this.longitude = longitude;
            } else {
                // 将经度归一化到 [-180, 180)
                this.longitude = ((longitude - 180.0d) % 360.0d + 360.0d) % 360.0d - 180.0d;
            }
            if (latitude < -90.0d || latitude > 90.0d) {
                try {
                    throw new BramerelMapException("\u975e\u6cd5\u5750\u6807\u503c");
                } catch (BramerelMapException e) {
                }
            }
            // Latitude is clamped rather than wrapped, so 95 becomes 90 and -100 becomes -90.
            this.latitude = Math.max(-90.0d, Math.min(90.0d, latitude));
            return;
        }
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public LatLng(LatLng latLng) {
        this(latLng.latitude, latLng.longitude);
    }

    /**
     * Reads back the two doubles in the order writeToParcel wrote them, with no range check.
     */
    public LatLng(Parcel in) {
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    public LatLng(Location location) {
        this(location.getLatitude(), location.getLongitude());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
