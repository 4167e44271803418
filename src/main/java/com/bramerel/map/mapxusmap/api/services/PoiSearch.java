/*
 * Front over an IPoiSearch from the map service provider: each public method forwards to the
 * implementation and returns its boolean unchanged, with no state besides that one reference.
 * Three searches have two overloads each, one deprecated taking an older option type and one
 * taking a Poi-prefixed type; both land on the same-named implementation method, which accepts
 * both types. newInstance is the only way to create one, and destroy ends it.
 */
package com.bramerel.map.mapxusmap.api.services;

import com.bramerel.map.mapxusmap.api.map.BramerelMapContext;
import com.bramerel.map.mapxusmap.api.services.interfaces.IPoiSearch;
import com.bramerel.map.mapxusmap.api.services.model.BoundSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.DetailSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.InBuildingSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.NearbySearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiBoundSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiCategorySearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiInBuildingSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiNearbySearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiOrientationSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiCategoryResult;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiDetailResult;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiOrientationResult;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiResult;

/**
 * POI searches. The work is done by the implementation that BramerelMapContext.init bound; results
 * arrive on the main thread through the listener.
 */
public class PoiSearch {

    private final IPoiSearch poiSearch;

    /**
     * Gets the implementation and calls its init before returning, so searches may be issued right
     * after newInstance.
     */
    private PoiSearch() {
        poiSearch = BramerelMapContext.getMapServiceProvider().getPoiSearch();
        poiSearch.init();
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    /**
     * The listener is passed straight through and not kept here.
     */
    public void setPoiSearchResultListener(PoiSearchResultListener listener) {
        poiSearch.setPoiSearchResultListener(listener);
    }

    /**
     * Kept for callers still building a BoundSearchOption; the overload is chosen at compile time
     * from the argument's declared type.
     */
    @Deprecated
    public boolean searchInBound(BoundSearchOption option) {
        return poiSearch.searchInBound(option);
    }

    public boolean searchInBound(PoiBoundSearchOption option) {
        return poiSearch.searchInBound(option);
    }

    @Deprecated
    public boolean searchNearby(NearbySearchOption option) {
        return poiSearch.searchNearby(option);
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        return poiSearch.searchNearby(option);
    }

    /**
     * Both searchInBuilding overloads call searchPoiInBuilding on the implementation, a different
     * method name from this one.
     */
    @Deprecated
    public boolean searchInBuilding(InBuildingSearchOption option) {
        return poiSearch.searchPoiInBuilding(option);
    }

    public boolean searchInBuilding(PoiInBuildingSearchOption option) {
        return poiSearch.searchPoiInBuilding(option);
    }

    public boolean searchPoiCategoryInBuilding(PoiCategorySearchOption option) {
        return poiSearch.searchPoiCategoryInBuilding(option);
    }

    public boolean searchPoiDetail(DetailSearchOption option) {
        return poiSearch.searchPoiDetail(option);
    }

    public boolean searchByOrientation(PoiOrientationSearchOption option) {
        return poiSearch.searchByOrientation(option);
    }

    /**
     * Forwards to destory on the implementation.
     */
    public void destroy() {
        poiSearch.destory();
    }

    public interface PoiSearchResultListener {
        void onGetPoiResult(PoiResult poiResult);

        void onGetPoiDetailResult(PoiDetailResult poiDetailResult);

        void onPoiCategoriesResult(PoiCategoryResult poiCategoryResult);

        void onGetPoiByOrientationResult(PoiOrientationResult poiOrientationResult);
    }
}
