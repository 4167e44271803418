/*
 * Describes one point of interest: contact details, location, categories, building, floor and
 * venue ids, names, distance and accessibility details. It moves between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor walk one fixed sequence of fields. The two
 * String maps are flattened as a size followed by key/value string pairs and rebuilt as HashMaps,
 * so a null map comes back as an empty map and any other map type comes back as a HashMap.
 */
package com.bramerel.map.mapxusmap.api.services.model.poi;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.map.mapxusmap.api.services.model.LatLng;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PoiInfo implements Parcelable {

    private String description;

    private String openingHours;

    private String website;

    private String phone;

    private String email;

    private LatLng location;

    private String[] category;

    private String buildingId;

    private String floor;

    private String poiId;

    /**
     * A boxed Long, written with writeValue, so an absent reference survives parcelling as null.
     */
    private Long osmRefId;

    public String id;

    /**
     * Public and also reachable through the accessors. It is parcelled as a count plus key/value
     * pairs.
     */
    public Map<String, String> name;

    /**
     * Boxed, so an unknown distance stays null through parcelling rather than turning into 0.0.
     */
    private Double distance;

    private String venueId;

    private String floorId;

    /**
     * Public like name and parcelled the same way; a null value here is restored as an empty
     * HashMap.
     */
    public Map<String, String> accessibilityDetail;

    public Map<String, String> getAccessibilityDetail() {
        return accessibilityDetail;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public String[] getCategory() {
        return category;
    }

    /**
     * Returns the first category when the array has at least one entry. Otherwise, for a null or
     * zero-length array, it returns "other". Example: {"shop", "food"} gives "shop".
     */
    public String getDefaultCategory() {
        if (this.category != null && this.category.length > 0) {
            return this.category[0];
        }
        return "other";
    }

    public String getDescription() {
        return description;
    }

    public Double getDistance() {
        return distance;
    }

    public String getEmail() {
        return email;
    }

    public String getFloor() {
        return floor;
    }

    public String getFloorId() {
        return floorId;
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

    public Long getOsmRefId() {
        return osmRefId;
    }

    public String getPhone() {
        return phone;
    }

    public String getPoiId() {
        return poiId;
    }

    public String getVenueId() {
        return venueId;
    }

    public String getWebsite() {
        return website;
    }

    public void setAccessibilityDetail(Map<String, String> accessibilityDetail) {
        this.accessibilityDetail = accessibilityDetail;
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

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setFloorId(String floorId) {
        this.floorId = floorId;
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

    public void setOsmRefId(Long osmRefId) {
        this.osmRefId = osmRefId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    @Override
    public String toString() {
        return "PoiInfo{" +
                "id='" + id + '\'' +
                ", name=" + name +
                ", description='" + description + '\'' +
                ", openingHours='" + openingHours + '\'' +
                ", website='" + website + '\'' +
                ", phone='" + phone + '\'' +
                ", email='" + email + '\'' +
                ", location=" + location +
                ", category=" + Arrays.toString(category) +
                ", venueId='" + venueId + '\'' +
                ", buildingId='" + buildingId + '\'' +
                ", floorId='" + floorId + '\'' +
                ", floor='" + floor + '\'' +
                ", poiId='" + poiId + '\'' +
                ", osmRefId=" + osmRefId +
                ", distance=" + distance +
                ", accessibilityDetail=" + accessibilityDetail +
                '}';
    }

    public PoiInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.description);
        parcel.writeString(this.openingHours);
        parcel.writeString(this.website);
        parcel.writeString(this.phone);
        parcel.writeString(this.email);
        // Written with the flags passed in; the reader restores it with LatLng's class loader, and
        // null is preserved.
        parcel.writeParcelable(this.location, i);
        // Paired with createStringArray, which returns null for a null array and otherwise a new
        // array of the same strings.
        parcel.writeStringArray(this.category);
        parcel.writeString(this.buildingId);
        parcel.writeString(this.floor);
        parcel.writeString(this.poiId);
        parcel.writeValue(this.osmRefId);
        parcel.writeString(this.id);
        // The count is written first so the reader knows how many key/value pairs follow. A null
        // map counts as 0.
        parcel.writeInt(this.name == null ? 0 : this.name.size());
        // The empty HashMap stands in for a null map so the loop can run without a null check and
        // writes no pairs.
        for (Map.Entry<String, String> entry : (this.name == null ? new HashMap<String, String>() : this.name).entrySet()) {
            parcel.writeString(entry.getKey());
            parcel.writeString(entry.getValue());
        }
        parcel.writeValue(this.distance);
        parcel.writeString(this.venueId);
        parcel.writeString(this.floorId);

        // Same size-then-pairs layout as name; it must stay the last block because the Parcel
        // constructor reads it last.
        parcel.writeInt(this.accessibilityDetail == null ? 0 : this.accessibilityDetail.size());
        for (Map.Entry<String, String> entry : (this.accessibilityDetail == null ? new HashMap<String, String>() : this.accessibilityDetail).entrySet()) {
            parcel.writeString(entry.getKey());
            parcel.writeString(entry.getValue());
        }
    }

    public static final Creator<PoiInfo> CREATOR = new Creator<PoiInfo>() {
        @Override
        public PoiInfo createFromParcel(Parcel parcel) {
            return new PoiInfo(parcel);
        }

        @Override
        public PoiInfo[] newArray(int i) {
            return new PoiInfo[i];
        }
    };

    public PoiInfo(Parcel parcel) {
        this.description = parcel.readString();
        this.openingHours = parcel.readString();
        this.website = parcel.readString();
        this.phone = parcel.readString();
        this.email = parcel.readString();
        this.location = parcel.readParcelable(LatLng.class.getClassLoader());
        this.category = parcel.createStringArray();
        this.buildingId = parcel.readString();
        this.floor = parcel.readString();
        this.poiId = parcel.readString();
        // readValue gives back the boxed Long or null exactly as written, so the cast keeps absent
        // ids absent.
        this.osmRefId = (Long) parcel.readValue(Long.class.getClassLoader());
        this.id = parcel.readString();
        int nameSize = parcel.readInt();
        // Always creates a map, even for a count of 0, which is why a null name comes back empty.
        // Iteration order of the original map is not kept.
        this.name = new HashMap<>(nameSize);
        // Reads exactly nameSize pairs. Keys and values are read in the order they were written,
        // and a null string written for either is put into the HashMap as null.
        for (int i = 0; i < nameSize; i++) {
            String key = parcel.readString();
            String value = parcel.readString();
            this.name.put(key, value);
        }
        this.distance = (Double) parcel.readValue(Double.class.getClassLoader());
        this.venueId = parcel.readString();
        this.floorId = parcel.readString();

        // Must be read after floorId, matching the write order, or the size would be taken from
        // the wrong bytes.
        int accessibilitySize = parcel.readInt();
        this.accessibilityDetail = new HashMap<>(accessibilitySize);
        for (int i = 0; i < accessibilitySize; i++) {
            String key = parcel.readString();
            String value = parcel.readString();
            this.accessibilityDetail.put(key, value);
        }

    }
}
