/*
 * Forwards each call to an IPointSearch from the map service provider and returns its result
 * unchanged; newInstance builds one and runs the implementation's init, destroy ends it, and the
 * listener is handed through without being kept here.
 */
package com.bramerel.map.mapxusmap.api.services;

import com.bramerel.map.mapxusmap.api.map.BramerelMapContext;
import com.bramerel.map.mapxusmap.api.services.interfaces.IPointSearch;
import com.bramerel.map.mapxusmap.api.services.model.PointNearbySearchOption;
import com.bramerel.map.mapxusmap.api.services.model.point.PointResult;

/**
 * Buildings and POIs near a point, in one answer.
 */
public class PointSearch {

    private final IPointSearch pointSearch;

    private PointSearch() {
        pointSearch = BramerelMapContext.getMapServiceProvider().getPointSearch();
        pointSearch.init();
    }

    public static PointSearch newInstance() {
        return new PointSearch();
    }

    public void setPointSearchResultListener(PointSearchResultListener listener) {
        pointSearch.setPointSearchResultListener(listener);
    }

    /**
     * A single call; the boolean comes from the implementation.
     */
    public boolean searchBuildingAndPoiNearby(PointNearbySearchOption option) {
        return pointSearch.searchBuildingAndPoiNearby(option);
    }

    public void destroy() {
        pointSearch.destory();
    }

    public interface PointSearchResultListener {
        void onGetPointResult(PointResult pointResult);
    }
}
