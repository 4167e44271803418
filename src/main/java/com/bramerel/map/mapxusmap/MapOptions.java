/*
 * Holds map-creation settings: style name and URL, map type, selected building and level, and the
 * indoor and location flags. Setters return this for chaining, except setIndoor. The object
 * travels between components as a Parcelable, and getSelectedBuilding returns the same field as
 * getBuilding.
 */
package com.bramerel.map.mapxusmap;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding;

/**
 * options for creating or initiating a map
 */
public class MapOptions implements Parcelable {

    private String styleName = "";
    private Integer mapType = 105;
    private String styleUrl = null;
    private IndoorBuilding building = null;
    private String levelId = null;
    private boolean indoor = false;
    private boolean locationEnabled = false;

    public MapOptions() {
    }

    public MapOptions setMapType(Integer mapType) {
        this.mapType = mapType;
        return this;
    }

    public MapOptions setStyleUrl(String styleUrl) {
        this.styleUrl = styleUrl;
        return this;
    }

    public MapOptions setStyleName(String styleName) {
        this.styleName = styleName;
        return this;
    }

    public Integer getMapType() {
        return mapType;
    }

    public String getStyleName() {
        return styleName;
    }

    public boolean isIndoor() {
        return indoor;
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: styleName, mapType, styleUrl,
     * building, levelId, indoor, then locationEnabled. Adding or reordering a field in one method
     * without the other corrupts every field after it.
     */
    public MapOptions(Parcel in) {
        styleName = in.readString();
        mapType = (Integer) in.readValue(Integer.class.getClassLoader());
        styleUrl = in.readString();
        building = in.readParcelable(IndoorBuilding.class.getClassLoader());
        levelId = in.readString();
        indoor = in.readByte() != 0;
        locationEnabled = in.readByte() != 0;
    }

    public static final Creator<MapOptions> CREATOR = new Creator<MapOptions>() {
        @Override
        public MapOptions createFromParcel(Parcel in) {
            return new MapOptions(in);
        }

        @Override
        public MapOptions[] newArray(int size) {
            return new MapOptions[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(styleName);
        // writeValue is used instead of writeInt so that a null mapType survives the round trip
        // through readValue.
        dest.writeValue(mapType);
        dest.writeString(styleUrl);
        dest.writeParcelable(building, flags);
        dest.writeString(levelId);
        // Booleans are written as one byte each, 1 or 0. Any nonzero byte reads back as true.
        dest.writeByte((byte) (indoor ? 1 : 0));
        dest.writeByte((byte) (locationEnabled ? 1 : 0));
    }

    public MapOptions setBuilding(IndoorBuilding building) {
        this.building = building;
        return this;
    }

    public IndoorBuilding getBuilding() {
        return building;
    }

    public String getStyleUrl() {
        return styleUrl;
    }

    public IndoorBuilding getSelectedBuilding() {
        return building;
    }

    public String getSelectedBuildingId() {
        return styleUrl;
    }

    public String getLevelId() {
        return levelId;
    }

    public MapOptions setLocationEnabled(boolean enabled) {
        this.locationEnabled = enabled;
        return this;
    }

    public MapOptions setLevelId(String levelId) {
        this.levelId = levelId;
        return this;
    }

    /**
     * Returns void, unlike the other setters, so it cannot be chained.
     */
    public void setIndoor(boolean indoor) {
        this.indoor = indoor;
    }
}
