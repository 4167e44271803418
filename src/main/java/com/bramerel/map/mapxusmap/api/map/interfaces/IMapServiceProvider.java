/*
 * Declares what a map service provider exposes: getters for the building, POI, point and
 * route-planning search services and for the map context, plus a setter for the default style ID.
 */
package com.bramerel.map.mapxusmap.api.map.interfaces;

import com.bramerel.map.mapxusmap.api.services.interfaces.IBuildingSearch;
import com.bramerel.map.mapxusmap.api.services.interfaces.IPoiSearch;
import com.bramerel.map.mapxusmap.api.services.interfaces.IPointSearch;
import com.bramerel.map.mapxusmap.api.services.interfaces.IRoutePlanning;

public interface IMapServiceProvider {
    IBuildingSearch getBuildingSearch();

    IBramerelMapContext getBramerelMapContext();

    IPoiSearch getPoiSearch();

    IPointSearch getPointSearch();

    IRoutePlanning getRoutePlanning();

    void setDefaultStyle(Integer styleId);
}
