/*
 * Describes a point of interest relative to a reference point, holding an angle, a distance and
 * its source, plus contact, location, category, building and floor data and a String map of names.
 * It is passed between components as a Parcelable whose writeToParcel and Parcel constructor
 * follow one fixed field order. angle, distance and osmRefId are primitives, so an unset value is
 * written and read as 0 and cannot be told apart from a real 0. The name map is flattened as a
 * count plus key/value pairs, and a null map comes back empty.
 */
package com.bramerel.map.mapxusmap.api.services.model.poi;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.map.mapxusmap.api.services.model.LatLng;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PoiOrientationInfo implements Parcelable {

    /**
     * Primitive int, so it defaults to 0 when never set and is parcelled with writeInt.
     */
    private int angle;

    private String buildingId;

    private String[] category;

    private String description;

    /**
     * Primitive double, unlike the boxed distance of PoiInfo; 0.0 means either a real zero
     * distance or no value.
     */
    private double distance;

    private String distanceSource;

    private String email;

    private String floor;

    private String id;

    private LatLng location;

    private Map<String, String> name;

    private String openingHours;

    /**
     * An int here, while PoiInfo keeps the same-named field as a nullable Long, so this one has no
     * way to hold "absent".
     */
    private int osmRefId;

    private String phone;

    private String poiId;

    private String website;

    public int getAngle() {
        return angle;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public String[] getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public double getDistance() {
        return distance;
    }

    public String getDistanceSource() {
        return distanceSource;
    }

    public String getEmail() {
        return email;
    }

    public String getFloor() {
        return floor;
    }

    public String getId() {
        return id;
    }

    public LatLng getLocation() {
        return location;
    }

    public Map<String, String> getName() {
        return name;
    }

    public String getOpeningHours() {
        return openingHours;
    }

    public int getOsmRefId() {
        return osmRefId;
    }

    public String getPhone() {
        return phone;
    }

    public String getPoiId() {
        return poiId;
    }

    public String getWebsite() {
        return website;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public void setCategory(String[] category) {
        this.category = category;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setDistanceSource(String distanceSource) {
        this.distanceSource = distanceSource;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public void setName(Map<String, String> name) {
        this.name = name;
    }

    public void setOpeningHours(String openingHours) {
        this.openingHours = openingHours;
    }

    public void setOsmRefId(int osmRefId) {
        this.osmRefId = osmRefId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    @Override
    public String toString() {
        // category is printed with Arrays.toString so its contents appear rather than the array's
        // identity hash.
        return "PoiOrientationInfo{" + "angle=" + angle + ", buildingId='" + buildingId + '\'' + ", category="
                + Arrays.toString(category) + ", description='" + description + '\'' + ", distance=" + distance
                + ", distanceSource='" + distanceSource + '\'' + ", email='" + email + '\'' + ", floor='" + floor
                + '\'' + ", id='" + id + '\'' + ", location=" + location + ", name=" + name + ", openingHours='"
                + openingHours + '\'' + ", osmRefId=" + osmRefId + ", phone='" + phone + '\'' + ", poiId='" + poiId
                + '\'' + ", website='" + website + '\'' + '}';
    }

    public PoiOrientationInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the reads in the Parcel constructor one for one. Inserting a
        // field means adding it at the same position in both methods.
        parcel.writeInt(this.angle);
        parcel.writeString(this.buildingId);
        // A null category array survives the round trip as null through createStringArray.
        parcel.writeStringArray(this.category);
        parcel.writeString(this.description);
        // writeDouble is used because the field is primitive; there is no null to preserve.
        parcel.writeDouble(this.distance);
        parcel.writeString(this.distanceSource);
        parcel.writeString(this.email);
        parcel.writeString(this.floor);
        parcel.writeString(this.id);
        // The location is written just before the name block, and the constructor reads it at the
        // same point.
        parcel.writeParcelable(this.location, i);
        // A null name is replaced with an empty HashMap so the count is 0 and no pairs follow.
        Map<String, String> nameMap = this.name != null ? this.name : new HashMap<String, String>();
        // The count comes first so the reader knows how many key/value pairs to consume.
        parcel.writeInt(nameMap.size());
        for (Map.Entry<String, String> entry : nameMap.entrySet()) {
            parcel.writeString(entry.getKey());
            parcel.writeString(entry.getValue());
        }
        parcel.writeString(this.openingHours);
        parcel.writeInt(this.osmRefId);
        parcel.writeString(this.phone);
        parcel.writeString(this.poiId);
        parcel.writeString(this.website);
    }

    public static final Creator<PoiOrientationInfo> CREATOR = new Creator<PoiOrientationInfo>() {
        @Override
        public PoiOrientationInfo createFromParcel(Parcel parcel) {
            return new PoiOrientationInfo(parcel);
        }

        @Override
        public PoiOrientationInfo[] newArray(int i) {
            return new PoiOrientationInfo[i];
        }
    };

    public PoiOrientationInfo(Parcel parcel) {
        this.angle = parcel.readInt();
        this.buildingId = parcel.readString();
        this.category = parcel.createStringArray();
        this.description = parcel.readString();
        this.distance = parcel.readDouble();
        this.distanceSource = parcel.readString();
        this.email = parcel.readString();
        this.floor = parcel.readString();
        this.id = parcel.readString();
        // A null location written by writeParcelable comes back as null here.
        this.location = parcel.readParcelable(LatLng.class.getClassLoader());
        // Reads the count and then exactly that many key/value pairs. The result is always a new
        // HashMap, empty when the count is 0.
        int nameSize = parcel.readInt();
        this.name = new HashMap<>(nameSize);
        for (int i = 0; i < nameSize; i++) {
            String key = parcel.readString();
            String value = parcel.readString();
            this.name.put(key, value);
        }
        // Reading resumes with the fields that follow the name block, in the same order they were
        // written.
        this.openingHours = parcel.readString();
        this.osmRefId = parcel.readInt();
        this.phone = parcel.readString();
        this.poiId = parcel.readString();
        this.website = parcel.readString();
    }
}
