package com.bramerel.map.mapxusmap.overlay.navi;

import com.bramerel.map.mapxusmap.api.map.model.LatLng;

/**
 * A directed segment from start to end, tagged with the index of the route instruction it was
 * built from.
 */
public class BramerelLineSegment {

  private LatLng latLngStart;
  private LatLng latLngEnd;
  private int instructionIndex;

  public BramerelLineSegment(LatLng startPoint, LatLng endPoint, int instructionIndex) {
    this.latLngStart = startPoint;
    this.latLngEnd = endPoint;
    this.instructionIndex = instructionIndex;
  }



  /**
   * Projects onto the infinite line through the segment, so the result can fall outside it. A
   * point matching either endpoint at six decimals is returned unchanged.
   */
  public LatLng projectionOfThePoint(LatLng latLng){
    if(GeoFunctions.compareTwoPoints(latLng,latLngStart)){
      return latLng;
    }

    if(GeoFunctions.compareTwoPoints(latLng,latLngEnd)){
      return latLng;
    }
    // (ax * bx + ay * by) / (ax * ax + ay * ay)
    // ax is end.latitude - start.latitude
    double ax = latLngEnd.getLatitude() - latLngStart.getLatitude();
    // ay is end.longitude - start.longitude
    double ay = latLngEnd.getLongitude() - latLngStart.getLongitude();
    // bx is point.latitude - start.latitude
    double bx = latLng.getLatitude() - latLngStart.getLatitude();
    // by is point.longitude - start.longitude
    double by = latLng.getLongitude() - latLngStart.getLongitude();
    // lerp: start + (end - start) * magnitude
    double denominator = (ax * ax + ay * ay);
    // A zero-length segment has no direction, so its start stands in for the projection.
    if(denominator <= 0.0){
      return latLngStart;
    }
    double magnitude = (ax * bx + ay * by) /denominator;

    double resultLatitude = (latLngStart.getLatitude() + ax * magnitude);
    double resultLongitude = (latLngStart.getLongitude() + ay * magnitude);
    return new LatLng(resultLatitude,resultLongitude);
  }

  /**
   * Position of the projection along the segment: 0 at start, 1 at end, below 0 or above 1 beyond
   * the ends. Start (0,0), end (0,2) and point (1,1) give 2/4 = 0.5.
   */
  public double projectionFactorOfThePoint(LatLng latLng){
    if(GeoFunctions.compareTwoPoints(latLng,latLngStart)){
      return 0.0;
    }

    if(GeoFunctions.compareTwoPoints(latLng,latLngEnd)){
      return 1.0;
    }
    // (ax * bx + ay * by) / (ax * ax + ay * ay)
    // ax is end.latitude - start.latitude
    double ax = latLngEnd.getLatitude() - latLngStart.getLatitude();
    // ay is end.longitude - start.longitude
    double ay = latLngEnd.getLongitude() - latLngStart.getLongitude();
    // bx is point.latitude - start.latitude
    double bx = latLng.getLatitude() - latLngStart.getLatitude();
    // by is point.longitude - start.longitude
    double by = latLng.getLongitude() - latLngStart.getLongitude();
    double denominator = (ax * ax + ay * ay);
    if(denominator <= 0.0){
      return 0.0;
    }
    double magnitude = (ax * bx + ay * by) / denominator;
    return magnitude;
  }

  /**
   * Distance to the infinite line, in degree units, computed as the cross product divided by the
   * segment length.
   */
  public double distancePerpendicularFromThePoint(LatLng latLng){
    // ax is end.latitude - start.latitude
    double ax = latLngEnd.getLatitude() - latLngStart.getLatitude();
    // ay is end.longitude - start.longitude
    double ay = latLngEnd.getLongitude() - latLngStart.getLongitude();
    // bx is start.latitude - point.latitude
    double bx = latLngStart.getLatitude() - latLng.getLatitude();
    // by is start.longitude - point.longitude
    double by = latLngStart.getLongitude() - latLng.getLongitude();
    // area: a×b = ay * bx - ax * by
    double area = ay * bx - ax * by;
    // denominator: squared segment length ax * ax + ay * ay
    double denominator = ax * ax + ay * ay;
    // Start (0,0), end (0,2) and point (1,1): area is -2, denominator is 4, so |-2/4| * 2 = 1.
    return Math.abs(area / denominator) * Math.sqrt(denominator);
  }

  /**
   * Clamps to the segment. Strictly inside the span it returns the projection; otherwise it
   * returns the nearer endpoint, and the end on a tie.
   */
  public LatLng closestPointToThePoint(LatLng latLng){
    double factor = projectionFactorOfThePoint(latLng);
    if(factor > 0.0 && factor < 1.0){
      return projectionOfThePoint(latLng);
    }

    if(GeoFunctions.arithmeticDistanceBetweenPoints(latLngStart,latLng) <  GeoFunctions.arithmeticDistanceBetweenPoints(latLngEnd,latLng)){
      return latLngStart;
    }

    return latLngEnd;
  }

  public int getInstructionIndex() {
    return instructionIndex;
  }

  public LatLng getLatLngEnd() {
    return latLngEnd;
  }

  public LatLng getLatLngStart() {
    return latLngStart;
  }
}
