package com.bramerel.map.mapxusmap;

import com.bramerel.map.mapxusmap.api.map.model.LatLng;
import com.bramerel.map.mapxusmap.api.map.model.LatLngBounds;
import com.bramerel.map.mapxusmap.api.services.model.Bbox;

/**
 * Converter.
 */
public class BoundsConverter {

  /**
   * Convert map bounds to bounding box.
   *
   * @param bounds map bounds
   * @return bbox
   */
  public static Bbox toBbox(LatLngBounds bounds) {

    LatLng southwest = bounds.southwest;
    LatLng northeast = bounds.northeast;

    Bbox bbox = new Bbox();
    // Northeast supplies the maximums and southwest the minimums.
    bbox.setMaxLat(northeast.latitude);
    bbox.setMaxLon(northeast.longitude);
    bbox.setMinLat(southwest.latitude);
    bbox.setMinLon(southwest.longitude);

    return bbox;
  }

  /**
   * Convert bbox to mapbox map bounds.
   *
   * @param bbox bbox
   * @return mapbox latlngbounds
   */
  public static com.mapbox.mapboxsdk.geometry.LatLngBounds toMapboxBounds(Bbox bbox) {
    // Mapbox LatLngBounds.from takes north, east, south, west, so the max latitude and longitude
    // come first.
    return com.mapbox.mapboxsdk.geometry.LatLngBounds
            .from(bbox.getMaxLat(), bbox.getMaxLon(), bbox.getMinLat(), bbox.getMinLon());
  }
}
