/*
 * Two planar helpers over LatLng used by the segment and projection code: a straight-line distance
 * measured directly in degrees, and an equality test that truncates both coordinates to six
 * decimal places before comparing them.
 */
package com.bramerel.map.mapxusmap.overlay.navi;

import com.bramerel.map.mapxusmap.api.map.model.LatLng;

import java.math.BigDecimal;

public class GeoFunctions {
  public static double arithmeticDistanceBetweenPoints(LatLng point1, LatLng point2){
    double dx = point1.getLatitude() - point2.getLatitude();
    double dy = point1.getLongitude() - point2.getLongitude();
    return Math.sqrt(dx * dx + dy * dy);
  }


  public static boolean compareTwoPoints(LatLng latLng1, LatLng latLng2){
    // ROUND_DOWN truncates toward zero, so 22.3000009 and 22.3000001 both become 22.300000 and
    // match, while 22.2999999 becomes 22.299999 and does not.
    double lat1 = BigDecimal.valueOf(latLng1.getLatitude()).setScale(6, BigDecimal.ROUND_DOWN).doubleValue();
    double lat2 = BigDecimal.valueOf(latLng2.getLatitude()).setScale(6, BigDecimal.ROUND_DOWN).doubleValue();
    double lon1 = BigDecimal.valueOf(latLng1.getLongitude()).setScale(6, BigDecimal.ROUND_DOWN).doubleValue();
    double lon2 = BigDecimal.valueOf(latLng2.getLongitude()).setScale(6, BigDecimal.ROUND_DOWN).doubleValue();
    if(lat1 != lat2){
      return false;
    }

    if (lon1 != lon2){
      return false;
    }

    return true;
  }

}
