/*
 * Two boxed numbers, each null until set, with getters, setters and Parcelable support.
 */
package com.bramerel.map.mapxusmap.api.services.model.planning;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Hints the route service adds to an answer (visited nodes while searching).
 */
public class HintDto implements Parcelable {
    private Integer visitedNodesSum;
    private Double visitedNodesAverage;

    public HintDto() {
    }

    public Integer getVisitedNodesSum() {
        return visitedNodesSum;
    }

    public void setVisitedNodesSum(Integer visitedNodesSum) {
        this.visitedNodesSum = visitedNodesSum;
    }

    public Double getVisitedNodesAverage() {
        return visitedNodesAverage;
    }

    public void setVisitedNodesAverage(Double visitedNodesAverage) {
        this.visitedNodesAverage = visitedNodesAverage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each value with its type and also handles null, so an unset count or
        // average comes back as null; the reads below must stay in the same order.
        dest.writeValue(this.visitedNodesSum);
        dest.writeValue(this.visitedNodesAverage);
    }

    protected HintDto(Parcel in) {
        // The casts match what writeValue wrote: an Integer comes back as Integer and a Double as
        // Double, so a mismatch here would throw ClassCastException.
        this.visitedNodesSum = (Integer) in.readValue(Integer.class.getClassLoader());
        this.visitedNodesAverage = (Double) in.readValue(Double.class.getClassLoader());
    }

    public static final Creator<HintDto> CREATOR = new Creator<HintDto>() {
        @Override
        public HintDto createFromParcel(Parcel source) {
            return new HintDto(source);
        }

        @Override
        public HintDto[] newArray(int size) {
            return new HintDto[size];
        }
    };
}
