/*
 * A SearchResult holding a list of POI orientation entries, passed between components as a
 * Parcelable. The superclass fields are written and read first, then the list is carried with the
 * generic writeList and readList pair.
 */
package com.bramerel.map.mapxusmap.api.services.model.poi;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.map.mapxusmap.api.services.model.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiOrientationResult extends SearchResult implements Parcelable {

    private List<PoiOrientationInfo> poiOrientationInfos;

    public List<PoiOrientationInfo> getPoiOrientationInfos() {
        return poiOrientationInfos;
    }

    public void setPoiOrientationInfos(List<PoiOrientationInfo> poiOrientationInfos) {
        this.poiOrientationInfos = poiOrientationInfos;
    }

    @Override
    public String toString() {
        // error and status come from SearchResult and are read directly here.
        return "PoiOrientationResult{" + "poiOrientationInfos=" + poiOrientationInfos + ", error=" + error
                + ", status=" + status + '}';
    }

    public PoiOrientationResult() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        // writeList writes each element with a type tag, so every entry must be a type the Parcel
        // can write; PoiOrientationInfo qualifies as a Parcelable. A null list is written as a
        // count of -1.
        parcel.writeList(poiOrientationInfos);
    }

    public static final Creator<PoiOrientationResult> CREATOR = new Creator<PoiOrientationResult>() {
        @Override
        public PoiOrientationResult createFromParcel(Parcel parcel) {
            return new PoiOrientationResult(parcel);
        }

        @Override
        public PoiOrientationResult[] newArray(int i) {
            return new PoiOrientationResult[i];
        }
    };

    /**
     * Reads the SearchResult fields, then the orientation list, mirroring writeToParcel.
     */
    public PoiOrientationResult(Parcel parcel) {
        super(parcel);
        // readList appends into an existing list, so one is created first. A list written as null
        // reads back as this empty list, not null.
        this.poiOrientationInfos = new ArrayList<PoiOrientationInfo>();
        // The class loader lets the framework find PoiOrientationInfo when unmarshalling each
        // tagged element.
        parcel.readList(this.poiOrientationInfos, PoiOrientationInfo.class.getClassLoader());
    }
}
