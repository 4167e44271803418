/*
 * Pairs a category key with a map of titles and moves both through a Parcel in a fixed order: the
 * category string first, then the title map. toString prints both fields.
 */
package com.bramerel.map.mapxusmap.api.services.model.poi;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * A POI category present in a building (or on a floor), with its title per language.
 */
public class PoiCategoryInfo implements Parcelable {
    private String category;
    private Map<String, String> title;

    public PoiCategoryInfo() {
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Map<String, String> getTitle() {
        return title;
    }

    public void setTitle(Map<String, String> title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "PoiCategoryInfo{category='" + category + '\'' + ", title=" + title + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.category);
        // writeMap stores each key and value together with its type, so the reader gets back the
        // same String entries; a null map is read back as null.
        dest.writeMap(this.title);
    }

    protected PoiCategoryInfo(Parcel in) {
        this.category = in.readString();
        // readHashMap returns a raw HashMap, which is assigned to the Map<String, String> field.
        // The String class loader is enough because every key and value is a string.
        this.title = in.readHashMap(String.class.getClassLoader());
    }

    public static final Creator<PoiCategoryInfo> CREATOR = new Creator<PoiCategoryInfo>() {
        @Override
        public PoiCategoryInfo createFromParcel(Parcel source) {
            return new PoiCategoryInfo(source);
        }

        @Override
        public PoiCategoryInfo[] newArray(int size) {
            return new PoiCategoryInfo[size];
        }
    };

}
