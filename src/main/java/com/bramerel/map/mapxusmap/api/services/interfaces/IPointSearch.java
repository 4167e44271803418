/*
 * Lifecycle that PointSearch drives: init from its constructor, the listener and search calls in
 * between, and destory from its destroy method.
 */
package com.bramerel.map.mapxusmap.api.services.interfaces;

import com.bramerel.map.mapxusmap.api.services.PointSearch;
import com.bramerel.map.mapxusmap.api.services.model.PointNearbySearchOption;

public interface IPointSearch {
    void init();

    void setPointSearchResultListener(PointSearch.PointSearchResultListener pointSearchResultListener);

    boolean searchBuildingAndPoiNearby(PointNearbySearchOption pointNearbySearchOption);

    void destory();
}
