/*
 * Joins a bounding box into one comma-separated string in the order minLon, minLat, maxLon,
 * maxLat, with longitude before latitude.
 */
package com.bramerel.map.mapxusmap;

import com.bramerel.map.mapxusmap.api.services.model.Bbox;

public class BboxUtils {

  public static String formatBbox(Bbox bbox) {
    StringBuffer formattedBbox = new StringBuffer();
    formattedBbox.append(bbox.getMinLon()).append(",").append(bbox.getMinLat())
            .append(",").append(bbox.getMaxLon()).append(",").append(bbox.getMaxLat());
    return formattedBbox.toString();
  }
}
