/*
 * Holds one page of building search results, adding paging counters and a list of
 * IndoorBuildingInfo to the fields of SearchResult. Instances move between Android components as
 * Parcels. writeToParcel first lets SearchResult write its own fields, then appends the four
 * counters and the list. The Parcel constructor reads them back in that same order, so the two
 * methods must always be changed together.
 */
package com.bramerel.map.mapxusmap.api.services.model.building;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.map.mapxusmap.api.services.model.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class BuildingResult extends SearchResult implements Parcelable {
    /**
     * Each counter stays at 0 until its setter runs, and nothing here checks that pageNum stays
     * within totalPageNum.
     */
    private int pageNum = 0;
    private int totalPageNum = 0;
    private int pageCapacity = 0;
    private int totalNum = 0;
    private List<IndoorBuildingInfo> indoorBuildingList;

    public BuildingResult() {
    }

    public int getCurrentPageCapacity() {
        return this.pageCapacity;
    }

    public int getCurrentPageNum() {
        return this.pageNum;
    }

    public List<IndoorBuildingInfo> getIndoorBuildingList() {
        return this.indoorBuildingList;
    }

    public int getTotalNum() {
        return this.totalNum;
    }

    public int getTotalPageNum() {
        return this.totalPageNum;
    }

    public void setCurrentPageCapacity(int pageCapacity) {
        this.pageCapacity = pageCapacity;
    }

    public void setCurrentPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setIndoorBuildingList(List<IndoorBuildingInfo> indoorBuildingList) {
        this.indoorBuildingList = indoorBuildingList;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public void setTotalPageNum(int totalPageNum) {
        this.totalPageNum = totalPageNum;
    }

    @Override
    public String toString() {
        return "BuildingResult{" +
                "pageNum=" + pageNum +
                ", totalPageNum=" + totalPageNum +
                ", pageCapacity=" + pageCapacity +
                ", totalNum=" + totalNum +
                ", indoorBuildingList=" + indoorBuildingList +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The superclass part must come first, both here and in the Parcel constructor, or every
        // later read is shifted onto the wrong field.
        super.writeToParcel(parcel, flags);
        parcel.writeInt(this.pageNum);
        parcel.writeInt(this.totalPageNum);
        parcel.writeInt(this.pageCapacity);
        parcel.writeInt(this.totalNum);
        parcel.writeList(this.indoorBuildingList);
    }
    /**
     * Calls super(in) before reading its own fields, which mirrors writeToParcel writing the
     * SearchResult part first.
     */
    public BuildingResult(Parcel in) {
        super(in);
        this.pageNum = in.readInt();
        this.totalPageNum = in.readInt();
        this.pageCapacity = in.readInt();
        this.totalNum = in.readInt();
        // A fresh list is needed because readList only fills an existing list, so after
        // unparcelling this field is never null.
        this.indoorBuildingList = new ArrayList();
        // The IndoorBuildingInfo class loader lets the Parcel find the element class when it
        // rebuilds each list entry.
        in.readList(indoorBuildingList, IndoorBuildingInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<BuildingResult> CREATOR = new Parcelable.Creator<BuildingResult>() {

        @Override
        public BuildingResult createFromParcel(Parcel source) {
            return new BuildingResult(source);
        }

        @Override
        public BuildingResult[] newArray(int size) {
            return new BuildingResult[size];
        }
    };
}
