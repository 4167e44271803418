/*
 * Extends SearchResult with a list of PointInfo, which is null until setPointList is called;
 * unlike the other result classes here, it is not Parcelable.
 */
package com.bramerel.map.mapxusmap.api.services.model.point;

import com.bramerel.map.mapxusmap.api.services.model.SearchResult;

import java.util.List;

/**
 * Buildings and POIs found near a point.
 */
public class PointResult extends SearchResult {
    private List<PointInfo> pointList;

    public List<PointInfo> getPointList() {
        return pointList;
    }

    public void setPointList(List<PointInfo> pointList) {
        this.pointList = pointList;
    }
}
