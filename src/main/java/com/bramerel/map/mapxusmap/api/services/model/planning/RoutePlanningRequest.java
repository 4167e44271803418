package com.bramerel.map.mapxusmap.api.services.model.planning;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class RoutePlanningRequest implements Parcelable {

    private String fromBuilding;

    private String fromFloor;

    /**
     * Coordinates are boxed Doubles so that an unset end stays null, which validate can detect; a
     * primitive would default to 0.0 and look like a real point.
     */
    private Double fromLon;

    private Double fromLat;

    private String toBuilding;

    private String toFloor;

    private Double toLon;

    private Double toLat;

    /**
     * Defaults to true; only the setter or the eleven-argument constructor can change it.
     */
    private Boolean toDoor = true;

    private String locale = "en";

    private String vehicle = "foot";

    public String getFromBuilding() {
        return fromBuilding;
    }

    public String getFromFloor() {
        return fromFloor;
    }

    public Double getFromLat() {
        return fromLat;
    }

    public Double getFromLon() {
        return fromLon;
    }

    public String getLocale() {
        return locale;
    }

    public String getToBuilding() {
        return toBuilding;
    }

    public Boolean getToDoor() {
        return toDoor;
    }

    public String getToFloor() {
        return toFloor;
    }

    public Double getToLat() {
        return toLat;
    }

    public Double getToLon() {
        return toLon;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setFromBuilding(String fromBuilding) {
        this.fromBuilding = fromBuilding;
    }

    public void setFromFloor(String fromFloor) {
        this.fromFloor = fromFloor;
    }

    public void setFromLat(Double fromLat) {
        this.fromLat = fromLat;
    }

    public void setFromLon(Double fromLon) {
        this.fromLon = fromLon;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setToBuilding(String toBuilding) {
        this.toBuilding = toBuilding;
    }

    public void setToDoor(Boolean toDoor) {
        this.toDoor = toDoor;
    }

    public void setToFloor(String toFloor) {
        this.toFloor = toFloor;
    }

    public void setToLat(Double toLat) {
        this.toLat = toLat;
    }

    public void setToLon(Double toLon) {
        this.toLon = toLon;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public RoutePlanningRequest() {
    }

    public boolean validate() {
        return !(fromLat == null ||
                fromLon == null ||
                toLat == null ||
                toLon == null ||
                toDoor == null ||
                TextUtils.isEmpty(vehicle) ||
                TextUtils.isEmpty(locale));
    }

    public RoutePlanningRequest(String fromBuilding, String fromFloor,
                                Double fromLon, Double fromLat,
                                String toBuilding, String toFloor,
                                Double toLon, Double toLat) {
        this.fromBuilding = fromBuilding;
        this.fromFloor = fromFloor;
        this.fromLon = fromLon;
        this.fromLat = fromLat;
        this.toBuilding = toBuilding;
        this.toFloor = toFloor;
        this.toLon = toLon;
        this.toLat = toLat;

    }

    public RoutePlanningRequest(String fromBuilding, String fromFloor,
                                Double fromLon, Double fromLat,
                                String toBuilding, String toFloor,
                                Double toLon, Double toLat,
                                Boolean toDoor, String locale, String vehicle) {
        this.fromBuilding = fromBuilding;
        this.fromFloor = fromFloor;
        this.fromLon = fromLon;
        this.fromLat = fromLat;
        this.toBuilding = toBuilding;
        this.toFloor = toFloor;
        this.toLon = toLon;
        this.toLat = toLat;
        this.toDoor = toDoor;
        this.locale = locale;
        this.vehicle = vehicle;
    }

    /**
     * A null start or end is tolerated and leaves that side's fields null, so validate will later
     * reject the request. Latitude and longitude are copied separately from each point.
     */
    public RoutePlanningRequest(RoutePlanningPoint start, RoutePlanningPoint end) {
        if (start != null) {
            setFromBuilding(start.getBuildingId());
            setFromFloor(start.getFloor());
            setFromLat(start.getLat());
            setFromLon(start.getLon());
        }
        if (end != null) {
            setToBuilding(end.getBuildingId());
            setToFloor(end.getFloor());
            setToLat(end.getLat());
            setToLon(end.getLon());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order here is the read order in the Parcel constructor; adding or moving a
        // field means changing both places identically, or every later field is read from the
        // wrong bytes.
        parcel.writeString(this.fromBuilding);
        parcel.writeString(this.fromFloor);
        // writeValue is used for the boxed Doubles because it records a type tag and can write
        // null, which writeDouble cannot.
        parcel.writeValue(this.fromLon);
        parcel.writeValue(this.fromLat);

        parcel.writeString(this.toBuilding);
        parcel.writeString(this.toFloor);
        parcel.writeValue(this.toLon);
        parcel.writeValue(this.toLat);

        parcel.writeValue(this.toDoor);
        parcel.writeString(this.locale);
        parcel.writeString(this.vehicle);
    }

    /**
     * Android uses this static CREATOR to rebuild instances and arrays from a Parcel; it delegates
     * to the Parcel constructor.
     */
    public static final Creator<RoutePlanningRequest> CREATOR = new Creator<RoutePlanningRequest>() {
        @Override
        public RoutePlanningRequest createFromParcel(Parcel parcel) {
            return new RoutePlanningRequest(parcel);
        }

        @Override
        public RoutePlanningRequest[] newArray(int i) {
            return new RoutePlanningRequest[i];
        }
    };

    public RoutePlanningRequest(Parcel parcel) {
        this.fromBuilding = parcel.readString();
        this.fromFloor = parcel.readString();
        // readValue returns Object, so each value is cast back; a null that was written comes back
        // as null.
        this.fromLon = (Double) parcel.readValue(Double.class.getClassLoader());
        this.fromLat = (Double) parcel.readValue(Double.class.getClassLoader());

        this.toBuilding = parcel.readString();
        this.toFloor = parcel.readString();
        this.toLon = (Double) parcel.readValue(Double.class.getClassLoader());
        this.toLat = (Double) parcel.readValue(Double.class.getClassLoader());

        this.toDoor = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        this.locale = parcel.readString();
        this.vehicle = parcel.readString();
    }
}
