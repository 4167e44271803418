/*
 * Adds a single building and a list of buildings to the status and error of SearchResult, both
 * nullable and set independently; nothing in this class ties the single one to an entry of the
 * list.
 */
package com.bramerel.map.mapxusmap.api.services.model.building;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.map.mapxusmap.api.services.model.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail look-up result: the first building found, and every building found for a multi-id look-up.
 */
public class BuildingDetailResult extends SearchResult implements Parcelable {
    private IndoorBuildingInfo indoorBuildingInfo;
    private List<IndoorBuildingInfo> indoorBuildingList;

    public BuildingDetailResult() {
    }

    public IndoorBuildingInfo getIndoorBuildingInfo() {
        return indoorBuildingInfo;
    }

    public void setIndoorBuildingInfo(IndoorBuildingInfo indoorBuildingInfo) {
        this.indoorBuildingInfo = indoorBuildingInfo;
    }

    public List<IndoorBuildingInfo> getIndoorBuildingList() {
        return indoorBuildingList;
    }

    public void setIndoorBuildingList(List<IndoorBuildingInfo> indoorBuildingList) {
        this.indoorBuildingList = indoorBuildingList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's status and error go first; the parcel constructor calls super(in) before
        // reading the rest, so the two sides stay aligned.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.indoorBuildingInfo, flags);
        // writeTypedList records a null list as -1 and createTypedArrayList turns that back into
        // null, so an unset list survives the trip as null rather than empty.
        dest.writeTypedList(this.indoorBuildingList);
    }

    protected BuildingDetailResult(Parcel in) {
        super(in);
        // readParcelable needs a loader that can see IndoorBuildingInfo, so it takes that class's
        // own.
        this.indoorBuildingInfo = in.readParcelable(IndoorBuildingInfo.class.getClassLoader());
        this.indoorBuildingList = in.createTypedArrayList(IndoorBuildingInfo.CREATOR);
    }

    public static final Creator<BuildingDetailResult> CREATOR = new Creator<BuildingDetailResult>() {
        @Override
        public BuildingDetailResult createFromParcel(Parcel source) {
            return new BuildingDetailResult(source);
        }

        @Override
        public BuildingDetailResult[] newArray(int size) {
            return new BuildingDetailResult[size];
        }
    };
}
