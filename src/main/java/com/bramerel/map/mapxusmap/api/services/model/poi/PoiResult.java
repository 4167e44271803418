/*
 * Holds one page of POI results plus four paging counters on top of the SearchResult fields. The
 * public accessors use names that differ from the fields: getCurrentPageCapacity reads
 * pageCapacity and setPoiInfo sets allPoi. writeToParcel and the Parcel constructor move the
 * superclass fields, then the four ints, then the list, in one matching order.
 */
package com.bramerel.map.mapxusmap.api.services.model.poi;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.map.mapxusmap.api.services.model.SearchResult;

import java.util.List;

/**
 * One page of a POI search and the paging totals.
 */
public class PoiResult extends SearchResult implements Parcelable {
    /**
     * All four counters start at 0, so a result built with the no-argument constructor and never
     * filled reports zero pages and zero items.
     */
    private int pageNum = 0;
    private int totalPageNum = 0;
    private int pageCapacity = 0;
    private int totalNum = 0;
    private List<PoiInfo> allPoi;

    public PoiResult() {
    }

    public int getCurrentPageCapacity() {
        return pageCapacity;
    }

    public void setCurrentPageCapacity(int pageCapacity) {
        this.pageCapacity = pageCapacity;
    }

    public int getCurrentPageNum() {
        return pageNum;
    }

    public void setCurrentPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getTotalPageNum() {
        return totalPageNum;
    }

    public void setTotalPageNum(int totalPageNum) {
        this.totalPageNum = totalPageNum;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }

    public void setPoiInfo(List<PoiInfo> allPoi) {
        this.allPoi = allPoi;
    }

    @Override
    public String toString() {
        return "PoiResult{pageNum=" + pageNum + ", totalPageNum=" + totalPageNum + ", pageCapacity=" + pageCapacity
                + ", totalNum=" + totalNum + ", allPoi=" + allPoi + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The ints are written in the order pageNum, totalPageNum, pageCapacity, totalNum, and the
        // constructor reads them by position. Reordering either side swaps values; for example, if
        // the first two reads were exchanged, page 2 of 5 would come back as page 5 of 2.
        dest.writeInt(this.pageNum);
        dest.writeInt(this.totalPageNum);
        dest.writeInt(this.pageCapacity);
        dest.writeInt(this.totalNum);
        // The list goes last and is read with PoiInfo.CREATOR; a null allPoi round-trips as null.
        dest.writeTypedList(this.allPoi);
    }

    protected PoiResult(Parcel in) {
        super(in);
        this.pageNum = in.readInt();
        this.totalPageNum = in.readInt();
        this.pageCapacity = in.readInt();
        this.totalNum = in.readInt();
        this.allPoi = in.createTypedArrayList(PoiInfo.CREATOR);
    }

    public static final Creator<PoiResult> CREATOR = new Creator<PoiResult>() {
        @Override
        public PoiResult createFromParcel(Parcel source) {
            return new PoiResult(source);
        }

        @Override
        public PoiResult[] newArray(int size) {
            return new PoiResult[size];
        }
    };
}
