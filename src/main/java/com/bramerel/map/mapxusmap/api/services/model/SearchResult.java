/*
 * Fields are public and start at status 0 and NO_ERROR; subclasses call the parcel constructor and
 * writeToParcel first, so these two come ahead of their own data.
 */
package com.bramerel.map.mapxusmap.api.services.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of every search result: status 0 is success, anything else comes with an error.
 */
public class SearchResult implements Parcelable {

    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND,
        NETWORK_ERROR,
        PERMISSION_UNFINISHED
    }

    public int status = 0;
    public ERRORNO error = ERRORNO.NO_ERROR;

    public SearchResult() {
    }

    protected SearchResult(Parcel in) {
        this.status = in.readInt();
        int e = in.readInt();
        // -1 marks a null error; any other value is an ordinal, so reordering ERRORNO changes
        // which constant a written number maps to.
        this.error = e < 0 ? null : ERRORNO.values()[e];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        dest.writeInt(this.error == null ? -1 : this.error.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SearchResult> CREATOR = new Creator<SearchResult>() {
        @Override
        public SearchResult createFromParcel(Parcel source) {
            return new SearchResult(source);
        }

        @Override
        public SearchResult[] newArray(int size) {
            return new SearchResult[size];
        }
    };
}
