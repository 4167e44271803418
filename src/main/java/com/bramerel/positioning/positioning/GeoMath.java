/*
 * Spherical-earth helpers for latitude/longitude in degrees and distances in meters: projecting a
 * point along a bearing, measuring great-circle distance, and converting meters to degrees of arc
 * along a full circumference.
 */
package com.bramerel.positioning.positioning;

public final class GeoMath {

    /**
     * normally, this is the major axis of earth(semi)
     */
    private static final double EARTH_RADIUS_METER = 6378136.3;

    /**
     * The mean earth diameter, approximating earth as sphere.
     */
    private static final double EARTH_MEAN_DIAMETER_METER = 12742017.5428;

    /**
     * The earth circumference
     */
    private static final double EARTH_CIRCUMFERENCE_METER = 40030228.70437275;

    /**
     * Returns {latitude, longitude} in degrees reached after travelling distance meters from the
     * start along bearing degrees, using the great-circle destination formula on a sphere of
     * EARTH_RADIUS_METER.
     */
    public static double[] destination(double latitude, double longitude, double bearing, double distance){
        double bearing_rad = Math.toRadians(bearing);
        double lat1_rad = Math.toRadians(latitude);
        double long1_rad = Math.toRadians(longitude);
        // Angular distance in radians; e.g. 6378.1363 m gives 0.001 rad.
        double d_rad = distance/EARTH_RADIUS_METER;
        double lat2_rad = Math.asin( (Math.sin(lat1_rad)*Math.cos(d_rad)) +
            (Math.cos(lat1_rad)*Math.sin(d_rad)*Math.cos(bearing_rad)));
        double lon2_rad = long1_rad + Math.atan2(Math.sin(bearing_rad)*Math.sin(d_rad)*Math.cos(lat1_rad),
            Math.cos(d_rad)-(Math.sin(lat1_rad)*Math.sin(lat2_rad)));
        return new double[]{Math.toDegrees(lat2_rad), Math.toDegrees(lon2_rad)};
    }
    
    /**
     * Great-circle distance in meters between two degree coordinates; argument order does not
     * change the result because only squared half-angle sines are used.
     */
    public static double haversineDistance(double centerLat, double centerLon, double targetLat, double targetLon)
    {
      double centerLatRad = Math.toRadians(centerLat);
      double targetLatRad = Math.toRadians(targetLat);
    
      double dlat = centerLatRad - targetLatRad;
      double dlon = Math.toRadians(centerLon - targetLon);
      dlat = Math.sin(dlat / 2);
      dlon = Math.sin(dlon / 2);
      double a = (dlat * dlat) + (Math.cos(centerLatRad) * Math.cos(targetLatRad)
          * dlon * dlon);
      // c is half the central angle, so multiplying by the diameter (2R) yields R times the full
      // angle.
      double c = Math.asin(Math.sqrt(a));
      return c * EARTH_MEAN_DIAMETER_METER;
    }
    
    public static double metersToDegrees(double meters)
    {
      // Example: 10 m gives 3600 / 40030228.7, about 8.99e-5 degrees.
      return 360.0*meters / EARTH_CIRCUMFERENCE_METER;
    }
}
