/*
 * Returns the given feature untouched when it is non-null. Otherwise it builds a point at
 * longitude 0, latitude 0 with both bearings set to 0 and the stale flag taken from state, which
 * must then be non-null.
 */
package com.bramerel.map.mapxusmap;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;

/**
 * Supplies a default location feature when none is available.
 */
public class LocationFeatureFactory {

  public Feature fallbackFeature(Feature featureWrapper, LocationState state){
    if(featureWrapper != null)
      return  featureWrapper;

    Feature feature = Feature.fromGeometry(Point.fromLngLat(0d, 0d));
    feature.addNumberProperty("bramerel-property-gps-bearing", 0f);
    feature.addNumberProperty("bramerel-property-compass-bearing", 0f);
    feature.addBooleanProperty("bramerel-property-location-stale", state.isStale());
    return feature;
  }

}
