/*
 * Carries one indoor building's descriptive data: building and address names in several languages,
 * building ID and venue ID, floor names, ordinals and a floor-name-to-ID map, ground floor,
 * underground flag, layer, type, bounding box and label center. Objects are filled through
 * setters, a few of which return the object for chaining. They can be passed between Android
 * components as a Parcelable, which requires writeToParcel and the Parcel constructor to handle
 * the fields in exactly the same order. Two instances count as equal when their building ID and
 * venue ID match, whatever their other fields hold.
 */
package com.bramerel.map.mapxusmap.api.map.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.map.mapxusmap.api.services.model.Bbox;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * 基本建筑信息类，用于显示建筑物的基本信息
 */
public class IndoorBuilding implements Parcelable {
    private String addrName;
    private String addrNameCn;
    private String addrNameEn;
    private String addrNameJa;
    private String addrNameKo;
    private String addrNameZh;
    private Bbox bbox;
    private String buildingId;
    private String buildingName;
    // 楼层号与楼层ID 映射
    private Map<String, String> floorNameIdMap;
    private String[] floorNames;
    private String groundFloor;
    private LatLng labelCenter;
    private Number layer;
    private String nameCn;
    private String nameEn;
    private String nameJa;
    private String nameKo;
    private String nameZh;
    private String[] ordinals;
    private String type;
    // 是否是地下建筑物
    private Boolean undergroud;
    private String venueId;

    /**
     * Leaves every field null, so callers fill it through the setters. floorNameIdMap in
     * particular must be set before the object is written to a Parcel.
     */
    public IndoorBuilding() {
    }

    /**
     * The getClass() comparison makes instances of different subclasses unequal even when their
     * IDs match. Otherwise only buildingId and venueId are compared, each null-safely, so two
     * buildings with both IDs null are equal.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        IndoorBuilding building = (IndoorBuilding) obj;
        return Objects.equals(buildingId, building.buildingId) && Objects.equals(venueId, building.venueId);
    }

    public String getAddrName() {
        return addrName;
    }

    public String getAddrNameCn() {
        return addrNameCn;
    }

    public String getAddrNameEn() {
        return addrNameEn;
    }

    public String getAddrNameJa() {
        return addrNameJa;
    }

    public String getAddrNameKo() {
        return addrNameKo;
    }

    public String getAddrNameZh() {
        return addrNameZh;
    }

    public Bbox getBbox() {
        return bbox;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public String getBuildingName() {
        return buildingName;
    }

    /**
     * Returns the stored map itself, so edits by the caller change this building; getFloorNames
     * and getOrdinals likewise return the stored arrays.
     */
    public Map<String, String> getFloorNameIdMap() {
        return floorNameIdMap;
    }

    public String[] getFloorNames() {
        return floorNames;
    }

    public String getGroundFloor() {
        return groundFloor;
    }

    public LatLng getLabelCenter() {
        return labelCenter;
    }

    public Number getLayer() {
        return layer;
    }

    public String getNameCn() {
        return nameCn;
    }

    public String getNameEn() {
        return nameEn;
    }

    public String getNameJa() {
        return nameJa;
    }

    public String getNameKo() {
        return nameKo;
    }

    public String getNameZh() {
        return nameZh;
    }

    public String[] getOrdinals() {
        return ordinals;
    }

    public String getType() {
        return type;
    }

    public Boolean getUndergroud() {
        return undergroud;
    }

    public String getVenueId() {
        return venueId;
    }

    public int hashCode() {
        // Hashes the same fields that equals compares: buildingId and venueId.
        return Objects.hash(buildingId, venueId);
    }

    /**
     * Unlike setAddrNameCn through setAddrNameZh, which return this for chaining, this setter and
     * the other plain setters return nothing.
     */
    public void setAddrName(String addrName) {
        this.addrName = addrName;
    }

    public IndoorBuilding setAddrNameCn(String addrNameCn) {
        this.addrNameCn = addrNameCn;
        return this;
    }

    public IndoorBuilding setAddrNameEn(String addrNameEn) {
        this.addrNameEn = addrNameEn;
        return this;
    }

    public IndoorBuilding setAddrNameJa(String addrNameJa) {
        this.addrNameJa = addrNameJa;
        return this;
    }

    public IndoorBuilding setAddrNameKo(String addrNameKo) {
        this.addrNameKo = addrNameKo;
        return this;
    }

    public IndoorBuilding setAddrNameZh(String addrNameZh) {
        this.addrNameZh = addrNameZh;
        return this;
    }

    public void setBbox(Bbox bbox) {
        this.bbox = bbox;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public void setFloorNameIdMap(Map<String, String> floorNameIdMap) {
        this.floorNameIdMap = floorNameIdMap;
    }

    public void setFloorNames(String[] floorNames) {
        this.floorNames = floorNames;
    }

    public void setGroundFloor(String groundFloor) {
        this.groundFloor = groundFloor;
    }

    public void setLabelCenter(LatLng labelCenter) {
        this.labelCenter = labelCenter;
    }

    public void setLayer(Number layer) {
        this.layer = layer;
    }

    public void setNameCn(String nameCn) {
        this.nameCn = nameCn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public void setNameJa(String nameJa) {
        this.nameJa = nameJa;
    }

    public void setNameKo(String nameKo) {
        this.nameKo = nameKo;
    }

    public void setNameZh(String nameZh) {
        this.nameZh = nameZh;
    }

    public void setOrdinals(String[] ordinals) {
        this.ordinals = ordinals;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUndergroud(Boolean undergroud) {
        this.undergroud = undergroud;
    }

    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }


    /**
     * Arrays are rendered through Arrays.toString, so their contents appear rather than their
     * identity hashes; the map, bbox and label center use their own toString.
     */
    public String toString() {
        return "IndoorBuilding{buildingName='" + buildingName + "', addrName='" + addrName + "', addrNameEn='" + addrNameEn + "', addrNameCn='" + addrNameCn + "', addrNameZh='" + addrNameZh + "', addrNameJa='" + addrNameJa + "', addrNameKo='" + addrNameKo + "', nameEn='" + nameEn + "', nameCn='" + nameCn + "', nameZh='" + nameZh + "', nameJa='" + nameJa + "', nameKo='" + nameKo + "', buildingId='" + buildingId + "', venueId='" + venueId + "', floorNames=" + Arrays.toString(floorNames) + ", ordinals=" + Arrays.toString(ordinals) + ", floorNameIdMap=" + floorNameIdMap + ", groundFloor='" + groundFloor + "', undergroud=" + undergroud + ", layer=" + layer + ", type='" + type + "', bbox=" + bbox + ", labelCenter=" + labelCenter + '}';
    }


    /**
     * Write order defines the parcel layout and must match the Parcel constructor step for step.
     * Adding, removing or reordering a field in one place but not the other shifts every later
     * read.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.buildingName);
        parcel.writeString(this.addrName);
        parcel.writeString(this.addrNameEn);
        parcel.writeString(this.addrNameCn);
        parcel.writeString(this.addrNameJa);
        parcel.writeString(this.addrNameKo);
        parcel.writeString(this.addrNameZh);
        parcel.writeString(this.nameEn);
        parcel.writeString(this.nameCn);
        parcel.writeString(this.nameZh);
        parcel.writeString(this.nameJa);
        parcel.writeString(this.nameKo);
        parcel.writeString(this.buildingId);
        parcel.writeString(this.venueId);
        parcel.writeStringArray(this.floorNames);
        parcel.writeStringArray(this.ordinals);
        // The map is written as a count followed by alternating key and value strings; a null
        // floorNameIdMap throws a NullPointerException at size().
        parcel.writeInt(this.floorNameIdMap.size());
        for (Map.Entry<String, String> next : this.floorNameIdMap.entrySet()) {
            parcel.writeString(next.getKey());
            parcel.writeString(next.getValue());
        }
        parcel.writeString(this.groundFloor);
        // writeValue, rather than a primitive write, lets a null underground flag be read back as
        // null.
        parcel.writeValue(this.undergroud);
        // Number implements Serializable, so any concrete Number subclass held in layer
        // round-trips through this call.
        parcel.writeSerializable(this.layer);
        parcel.writeString(this.type);
        // Both nested objects are written through their own Parcelable implementations, with the
        // same flags passed on.
        parcel.writeParcelable(this.bbox, i);
        parcel.writeParcelable(this.labelCenter, i);
    }

    public IndoorBuilding(Parcel parcel) {
        // 读取顺序与 writeToParcel 的写入顺序一致
        this.buildingName = parcel.readString();
        this.addrName = parcel.readString();
        this.addrNameEn = parcel.readString();
        this.addrNameCn = parcel.readString();
        this.addrNameJa = parcel.readString();
        this.addrNameKo = parcel.readString();
        this.addrNameZh = parcel.readString();
        this.nameEn = parcel.readString();
        this.nameCn = parcel.readString();
        this.nameZh = parcel.readString();
        this.nameJa = parcel.readString();
        this.nameKo = parcel.readString();
        this.buildingId = parcel.readString();
        this.venueId = parcel.readString();
        this.floorNames = parcel.createStringArray();
        this.ordinals = parcel.createStringArray();
        // Rebuilds the map from the count written earlier, presized to that count. After
        // unparceling the map is never null, and a count of 0 yields an empty map.
        int readInt = parcel.readInt();
        this.floorNameIdMap = new HashMap<>(readInt);
        for (int i = 0; i < readInt; i++) {
            String floorName = parcel.readString();
            String floorId = parcel.readString();
            this.floorNameIdMap.put(floorName, floorId);
        }
        this.groundFloor = parcel.readString();
        // The class loaders let readValue and readParcelable create the right types. The casts
        // hold only when the parcel was produced by writeToParcel above.
        this.undergroud = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        this.layer = (Number) parcel.readSerializable();
        this.type = parcel.readString();
        this.bbox = (Bbox) parcel.readParcelable(Bbox.class.getClassLoader());
        this.labelCenter = (LatLng) parcel.readParcelable(LatLng.class.getClassLoader());
    }


    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild IndoorBuilding objects and arrays from
     * a Parcel.
     */
    public static final Creator<IndoorBuilding> CREATOR = new Creator<IndoorBuilding>() {

        public IndoorBuilding createFromParcel(Parcel parcel) {
            return new IndoorBuilding(parcel);
        }


        public IndoorBuilding[] newArray(int i) {
            return new IndoorBuilding[i];
        }
    };
}
