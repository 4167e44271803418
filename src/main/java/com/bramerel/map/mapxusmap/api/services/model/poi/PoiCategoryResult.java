/*
 * A SearchResult that carries a total count and a list of POI category entries, passed between
 * components as a Parcelable. writeToParcel calls super first and the Parcel constructor calls
 * super(parcel) first, so the superclass data always sits ahead of total and the list in the
 * stream.
 */
package com.bramerel.map.mapxusmap.api.services.model.poi;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.map.mapxusmap.api.services.model.SearchResult;

import java.util.List;

public class PoiCategoryResult extends SearchResult implements Parcelable {

    /**
     * Stored independently of the list; nothing here checks that it matches the list size.
     */
    private int total;

    private List<PoiCategoryInfo> poiCategoryInfos;

    /**
     * The category list is exposed under the name getResult and set through setResult.
     */
    public List<PoiCategoryInfo> getResult() {
        return poiCategoryInfos;
    }

    public int getTotal() {
        return total;
    }

    public void setResult(List<PoiCategoryInfo> poiCategoryInfos) {
        this.poiCategoryInfos = poiCategoryInfos;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public String toString() {
        return "PoiCategoryResult{" + "total=" + total + ", poiCategoryInfos=" + poiCategoryInfos + '}';
    }

    public PoiCategoryResult() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Superclass fields must be written before this class's own fields, matching super(parcel)
        // at the start of the Parcel constructor.
        super.writeToParcel(parcel, i);
        parcel.writeInt(this.total);
        // A null list is written as -1 and read back as null by createTypedArrayList.
        parcel.writeTypedList(poiCategoryInfos);
    }

    public static final Creator<PoiCategoryResult> CREATOR = new Creator<PoiCategoryResult>() {
        @Override
        public PoiCategoryResult createFromParcel(Parcel parcel) {
            return new PoiCategoryResult(parcel);
        }

        @Override
        public PoiCategoryResult[] newArray(int i) {
            return new PoiCategoryResult[i];
        }
    };

    public PoiCategoryResult(Parcel parcel) {
        super(parcel);
        this.total = parcel.readInt();
        this.poiCategoryInfos = parcel.createTypedArrayList(PoiCategoryInfo.CREATOR);
    }

}
