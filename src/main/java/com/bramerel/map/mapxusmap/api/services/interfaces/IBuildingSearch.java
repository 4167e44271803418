/*
 * Declares a building search service. It pairs init and destory around a result listener setter
 * and four searches: by bound, global, building detail and nearby. Each search takes its own
 * option object and returns a boolean.
 */
package com.bramerel.map.mapxusmap.api.services.interfaces;

import com.bramerel.map.mapxusmap.api.services.BuildingSearch;
import com.bramerel.map.mapxusmap.api.services.model.BoundSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.DetailSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.GlobalSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.NearbySearchOption;

public interface IBuildingSearch {

    void init();

    void setBuildingSearchResultListener(BuildingSearch.BuildingSearchResultListener buildingSearchResultListener);

    boolean searchInBound(BoundSearchOption searchOption);

    boolean searchInGlobal(GlobalSearchOption searchOption);

    boolean searchBuildingDetail(DetailSearchOption searchOption);

    boolean searchNearby(NearbySearchOption nearbySearchOption);

    void destory();
}
