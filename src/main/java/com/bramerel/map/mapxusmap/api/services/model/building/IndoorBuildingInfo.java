/*
 * Describes one indoor building with its names, addresses, ground floor, bounding box, label
 * point, floors, map flags and venue data, and can be sent through a Parcel. writeToParcel
 * flattens each of the three maps into a count followed by key/value pairs, then the Parcel
 * constructor reads every field back in exactly the same order. Because of this, any field added
 * must be appended at the same position in both methods. equals and hashCode compare every field,
 * handling the floors array element by element.
 */
package com.bramerel.map.mapxusmap.api.services.model.building;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.map.mapxusmap.api.services.model.Bbox;
import com.bramerel.map.mapxusmap.api.services.model.LatLng;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class IndoorBuildingInfo implements Parcelable {
    private String buildingId;
    private Map<String, String> name;
    private Map<String, Address> address;
    private String groundFloor;
    private String type;
    private Bbox bbox;
    private LatLng labelCenter;
    private FloorInfo[] floors;
    private boolean signalMap;
    private boolean visualMap;
    private String venueId;
    private Map<String, String> venueName;
    private String region;

    public IndoorBuildingInfo() {

    }

    public Map<String, Address> getAddress() {
        return this.address;
    }

    public Bbox getBbox() {
        return this.bbox;
    }

    public String getBuildingId() {
        return this.buildingId;
    }

    public FloorInfo[] getFloors() {
        return this.floors;
    }

    public String getGroundFloor() {
        return this.groundFloor;
    }

    public LatLng getLabelCenter() {
        return this.labelCenter;
    }

    public Map<String, String> getName() {
        return this.name;
    }

    public String getRegion() {
        return this.region;
    }

    public String getType() {
        return this.type;
    }

    public String getVenueId() {
        return this.venueId;
    }

    public Map<String, String> getVenueName() {
        return this.venueName;
    }

    public boolean isSignalMap() {
        return this.signalMap;
    }

    public boolean isVisualMap() {
        return this.visualMap;
    }

    public void setAddress(Map<String, Address> address) {
        this.address = address;
    }

    public void setBbox(Bbox bbox) {
        this.bbox = bbox;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public void setFloors(FloorInfo[] floors) {
        this.floors = floors;
    }

    public void setGroundFloor(String groundFloor) {
        this.groundFloor = groundFloor;
    }

    public void setLabelCenter(LatLng labelCenter) {
        this.labelCenter = labelCenter;
    }

    public void setName(Map<String, String> name) {
        this.name = name;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setSignalMap(boolean signalMap) {
        this.signalMap = signalMap;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }

    public void setVenueName(Map<String, String> venueName) {
        this.venueName = venueName;
    }

    public void setVisualMap(boolean visualMap) {
        this.visualMap = visualMap;
    }

    @Override
    public String toString() {
        //noinspection StringBufferReplaceableByString
        return "IndoorBuildingInfo{buildingId='" + this.buildingId + '\'' + ", name=" + this.name + ", address=" + this.address + ", groundFloor='" + this.groundFloor + '\'' + ", type='" + this.type + '\'' + ", bbox=" + this.bbox + ", labelCenter=" + this.labelCenter + ", floors=" + Arrays.toString(this.floors) + ", signalMap=" + this.signalMap + ", visualMap=" + this.visualMap + ", venueId='" + this.venueId + '\'' + ", venueName=" + this.venueName + ", region=" + this.region + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.buildingId);
        // Each map is written as its size followed by its pairs, so a name map with two entries
        // writes 2, key1, value1, key2, value2. A null map is written as size 0 and comes back as
        // an empty HashMap, not null.
        dest.writeInt(name == null ? 0 : name.size());
        // Looping over an empty temporary map when name is null avoids a separate null branch
        // while still writing no pairs.
        for (Map.Entry<String, String> entry : (name == null ? new HashMap<String, String>() : name).entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
        dest.writeInt(address == null ? 0 : address.size());
        for (Map.Entry<String, Address> entry : (address == null ? new HashMap<String, Address>() : address).entrySet()) {
            dest.writeString(entry.getKey());
            // Address values are written as Parcelables, which records their class name so that
            // readParcelable can find the matching Creator.
            dest.writeParcelable(entry.getValue(), flags);
        }
        dest.writeString(this.groundFloor);
        dest.writeString(this.type);
        dest.writeParcelable(this.bbox, flags);
        dest.writeParcelable(this.labelCenter, flags);
        // writeTypedArray writes the length and then each FloorInfo without a class name, so the
        // constructor must read it with FloorInfo.CREATOR.
        dest.writeTypedArray(this.floors, flags);
        dest.writeByte(this.signalMap ? (byte) 1 : (byte) 0);
        dest.writeByte(this.visualMap ? (byte) 1 : (byte) 0);
        dest.writeString(this.venueId);
        dest.writeInt(venueName == null ? 0 : venueName.size());
        for (Map.Entry<String, String> entry : (venueName == null ? new HashMap<String, String>() : venueName).entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
        dest.writeString(this.region);
    }

    public IndoorBuildingInfo(Parcel in) {
        this.buildingId = in.readString();
        int nameSize = in.readInt();
        // The size read from the Parcel serves as the initial capacity, and the loop then reads
        // that many key/value pairs.
        this.name = new HashMap<>(nameSize);
        for (int i = 0; i < nameSize; i++) {
            String key = in.readString();
            String value = in.readString();
            this.name.put(key, value);
        }
        int addressSize = in.readInt();
        this.address = new HashMap<>(addressSize);
        for (int i = 0; i < addressSize; i++) {
            String key = in.readString();
            // The Address class loader is needed so readParcelable can resolve the class name
            // recorded by writeParcelable.
            Address value = in.readParcelable(Address.class.getClassLoader());
            this.address.put(key, value);
        }
        this.groundFloor = in.readString();
        this.type = in.readString();
        this.bbox = in.readParcelable(Bbox.class.getClassLoader());
        this.labelCenter = in.readParcelable(LatLng.class.getClassLoader());
        // A null floors array was written as length -1 and comes back as null here, unlike the
        // maps, which come back empty.
        this.floors = in.createTypedArray(FloorInfo.CREATOR);
        this.signalMap = in.readByte() != 0;
        this.visualMap = in.readByte() != 0;
        this.venueId = in.readString();
        int venueNameSize = in.readInt();
        this.venueName = new HashMap<>(venueNameSize);
        for (int i = 0; i < venueNameSize; i++) {
            String key = in.readString();
            String value = in.readString();
            this.venueName.put(key, value);
        }
        // region is the last value in both methods, and a new field placed after it must also be
        // read after it.
        this.region = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IndoorBuildingInfo> CREATOR = new Creator<IndoorBuildingInfo>() {
        @Override
        public IndoorBuildingInfo createFromParcel(Parcel source) {
            return new IndoorBuildingInfo(source);
        }

        @Override
        public IndoorBuildingInfo[] newArray(int size) {
            return new IndoorBuildingInfo[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        IndoorBuildingInfo that = (IndoorBuildingInfo) o;
        // Arrays.equals compares floors element by element, because arrays do not override equals,
        // while the maps compare by content through Objects.equals.
        return signalMap == that.signalMap && visualMap == that.visualMap && Objects.equals(buildingId, that.buildingId) && Objects.equals(name, that.name) && Objects.equals(address, that.address) && Objects.equals(groundFloor, that.groundFloor) && Objects.equals(type, that.type) && Objects.equals(bbox, that.bbox) && Objects.equals(labelCenter, that.labelCenter) && Arrays.equals(floors, that.floors) && Objects.equals(venueId, that.venueId) && Objects.equals(region, that.region) && Objects.equals(venueName, that.venueName);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(buildingId, name, address, groundFloor, type, bbox, labelCenter, signalMap, visualMap, venueId, venueName, region);
        // floors is folded in separately because Objects.hash on an array would use its identity
        // hash. This keeps hashCode in line with the Arrays.equals check in equals.
        result = 31 * result + Arrays.hashCode(floors);
        return result;
    }
}
