/*
 * Declares a POI search service. Init and destory bracket a result listener setter and searches by
 * bound, nearby point, building, category in building, detail and orientation. Three of these
 * searches keep a deprecated overload that takes the older option type beside one that takes the
 * newer Poi-prefixed type.
 */
package com.bramerel.map.mapxusmap.api.services.interfaces;

import com.bramerel.map.mapxusmap.api.services.PoiSearch;
import com.bramerel.map.mapxusmap.api.services.model.BoundSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.DetailSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.InBuildingSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.NearbySearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiBoundSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiCategorySearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiInBuildingSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiNearbySearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiOrientationSearchOption;

public interface IPoiSearch {

    void init();

    void setPoiSearchResultListener(PoiSearch.PoiSearchResultListener poiSearchResultListener);


    /**
     * PoiBoundSearchOption extends BoundSearchOption, and PoiInBuildingSearchOption extends
     * InBuildingSearchOption, so the overload is chosen by the argument's static type: a Poi
     * option held in a variable of the parent type lands on the deprecated method.
     */
    @Deprecated
    boolean searchInBound(BoundSearchOption searchOption);

    boolean searchInBound(PoiBoundSearchOption searchOption);

    @Deprecated
    boolean searchNearby(NearbySearchOption nearbySearchOption);

    boolean searchNearby(PoiNearbySearchOption nearbySearchOption);

    @Deprecated
    boolean searchPoiInBuilding(InBuildingSearchOption searchOption);

    boolean searchPoiInBuilding(PoiInBuildingSearchOption searchOption);

    boolean searchPoiCategoryInBuilding(PoiCategorySearchOption searchOption);


    boolean searchPoiDetail(DetailSearchOption searchOption);

    boolean searchByOrientation(PoiOrientationSearchOption searchOption);

    void destory();
}
