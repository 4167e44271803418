/*
 * Thin front over an IBuildingSearch taken from the map service provider: every public method
 * forwards to it and returns its answer unchanged, and this class keeps no state besides that
 * reference. Instances come only from newInstance, since the constructor is private. Calls follow
 * the implementation's lifecycle: its init runs inside newInstance, and destroy ends it.
 */
package com.bramerel.map.mapxusmap.api.services;

import com.bramerel.map.mapxusmap.api.map.BramerelMapContext;
import com.bramerel.map.mapxusmap.api.services.interfaces.IBuildingSearch;
import com.bramerel.map.mapxusmap.api.services.model.BoundSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.DetailSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.GlobalSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.NearbySearchOption;
import com.bramerel.map.mapxusmap.api.services.model.building.BuildingDetailResult;
import com.bramerel.map.mapxusmap.api.services.model.building.BuildingResult;

/**
 * Building searches. The work is done by the implementation that BramerelMapContext.init bound;
 * results arrive on the main thread through the listener.
 */
public class BuildingSearch {

    private final IBuildingSearch buildingSearch;

    /**
     * Fetches the implementation and runs its init at once, so the object is ready for the other
     * calls as soon as newInstance returns.
     */
    private BuildingSearch() {
        buildingSearch = BramerelMapContext.getMapServiceProvider().getBuildingSearch();
        buildingSearch.init();
    }

    public static BuildingSearch newInstance() {
        return new BuildingSearch();
    }

    public void setBuildingSearchResultListener(BuildingSearchResultListener listener) {
        buildingSearch.setBuildingSearchResultListener(listener);
    }

    /**
     * The boolean comes straight from the implementation; this class adds no check of the option.
     */
    public boolean searchInBound(BoundSearchOption option) {
        return buildingSearch.searchInBound(option);
    }

    public boolean searchInGlobal(GlobalSearchOption option) {
        return buildingSearch.searchInGlobal(option);
    }

    public boolean searchBuildingDetail(DetailSearchOption option) {
        return buildingSearch.searchBuildingDetail(option);
    }

    public boolean searchNearby(NearbySearchOption option) {
        return buildingSearch.searchNearby(option);
    }

    /**
     * Forwards to the implementation's destory method; nothing here stops calls made after it.
     */
    public void destroy() {
        buildingSearch.destory();
    }

    public interface BuildingSearchResultListener {
        void onGetBuildingResult(BuildingResult buildingResult);

        void onGetBuildingDetailResult(BuildingDetailResult buildingDetailResult);
    }
}
