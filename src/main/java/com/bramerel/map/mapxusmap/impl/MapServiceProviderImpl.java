/*
 * Supplies the map service objects behind IMapServiceProvider and passes the default style choice
 * on to the shared StyleConfigManager instance. Each getter builds a new object on every call, so
 * two callers never get the same search, context or routing instance from this provider.
 */
package com.bramerel.map.mapxusmap.impl;

import com.bramerel.map.mapxusmap.api.map.interfaces.IMapServiceProvider;
import com.bramerel.map.mapxusmap.api.map.interfaces.IBramerelMapContext;
import com.bramerel.map.mapxusmap.api.services.interfaces.IBuildingSearch;
import com.bramerel.map.mapxusmap.api.services.interfaces.IPoiSearch;
import com.bramerel.map.mapxusmap.api.services.interfaces.IPointSearch;
import com.bramerel.map.mapxusmap.api.services.interfaces.IRoutePlanning;
import com.bramerel.map.mapxusmap.BuildingSearchImpl;
import com.bramerel.map.mapxusmap.BramerelMapContextImpl;
import com.bramerel.map.mapxusmap.BramerelPoiSearch;
import com.bramerel.map.mapxusmap.PointSearchImpl;
import com.bramerel.map.mapxusmap.RoutePlanningImpl;
import com.bramerel.map.mapxusmap.StyleConfigManager;

public class MapServiceProviderImpl implements IMapServiceProvider {

  public MapServiceProviderImpl() {}

  @Override
  public IBuildingSearch getBuildingSearch() {
    return new BuildingSearchImpl();
  }

  @Override
  public IBramerelMapContext getBramerelMapContext() {
    return new BramerelMapContextImpl();
  }

  @Override
  public IPoiSearch getPoiSearch() {
    return new BramerelPoiSearch();
  }

  @Override
  public IPointSearch getPointSearch() {
    return new PointSearchImpl();
  }

  @Override
  public IRoutePlanning getRoutePlanning() {
    return new RoutePlanningImpl();
  }

  @Override
  public void setDefaultStyle(Integer style) {
    // The default style is kept in the process-wide StyleConfigManager singleton rather than in
    // this object. Any code that reads that instance sees the change.
    StyleConfigManager.getInstance().setDefaultStyle(style);
  }
}
