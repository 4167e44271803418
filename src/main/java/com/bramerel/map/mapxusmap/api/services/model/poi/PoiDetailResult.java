/*
 * Extends SearchResult with a single PoiInfo and a list of PoiInfo. Both are parcelled after the
 * superclass fields, the single item first and then the list, and the Parcel constructor mirrors
 * that order.
 */
package com.bramerel.map.mapxusmap.api.services.model.poi;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.map.mapxusmap.api.services.model.SearchResult;

import java.util.List;

/**
 * POI look-up by id: the first POI found, and every POI found for a multi-id look-up.
 */
public class PoiDetailResult extends SearchResult implements Parcelable {
    private PoiInfo poiInfo;
    private List<PoiInfo> poiList;

    public PoiDetailResult() {
    }

    public PoiInfo getPoiInfo() {
        return poiInfo;
    }

    public void setPoiInfo(PoiInfo poiInfo) {
        this.poiInfo = poiInfo;
    }

    public List<PoiInfo> getPoiList() {
        return poiList;
    }

    public void setPoiList(List<PoiInfo> poiList) {
        this.poiList = poiList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.poiInfo, flags);
        // writeTypedList writes the size and then each element without class names, so the reader
        // must use PoiInfo.CREATOR. A null list is written as -1 and comes back as null.
        dest.writeTypedList(this.poiList);
    }

    protected PoiDetailResult(Parcel in) {
        super(in);
        this.poiInfo = in.readParcelable(PoiInfo.class.getClassLoader());
        // createTypedArrayList always builds an ArrayList from the stored count, whatever List
        // type was set before parcelling.
        this.poiList = in.createTypedArrayList(PoiInfo.CREATOR);
    }

    public static final Creator<PoiDetailResult> CREATOR = new Creator<PoiDetailResult>() {
        @Override
        public PoiDetailResult createFromParcel(Parcel source) {
            return new PoiDetailResult(source);
        }

        @Override
        public PoiDetailResult[] newArray(int size) {
            return new PoiDetailResult[size];
        }
    };
}
