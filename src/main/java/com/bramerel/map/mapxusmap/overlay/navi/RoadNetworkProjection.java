/*
 * Finds where a location falls on the route's segments for its floor key and turns that into a
 * snapped IndoorLocation. getProjectionLatLon looks up the segments, findNearestLineSegment picks
 * the closest usable one, and getProjectedResult rejects the result when it is farther than
 * maximumDrift from the input. Each stage returns null when it has no answer, and Navigation
 * treats that null as a drift.
 */
package com.bramerel.map.mapxusmap.overlay.navi;

import android.location.Location;

import com.bramerel.map.mapxusmap.api.map.model.LatLng;
import com.bramerel.map.mapxusmap.positioning.IndoorLocation;

import java.util.List;

public class RoadNetworkProjection {


    public static BramerelLineSegment findNearestLineSegment(List<BramerelLineSegment> lineSegments, LatLng latLng){
        double distance = Double.MAX_VALUE;
        BramerelLineSegment result = null;
        for(BramerelLineSegment lineSegment : lineSegments){
            LatLng projection = lineSegment.projectionOfThePoint(latLng);
            LatLng closest = lineSegment.closestPointToThePoint(latLng);
            // Keeps only segments whose perpendicular foot falls strictly between the ends, or
            // lands on an end within six-decimal truncation; a point beyond both ends of every
            // segment leaves result null. A zero-length segment yields a NaN distance, and because
            // NaN < distance is false it is never chosen.
            boolean compareTwoPoints = GeoFunctions.compareTwoPoints(projection, closest);
            if(compareTwoPoints) {
                // Distances are in raw degree units and are used only to rank segments.
                double currentDistance = lineSegment.distancePerpendicularFromThePoint(latLng);
                if(currentDistance < distance){
                    distance = currentDistance;
                    result = lineSegment;
                }
            }
        }
        return result;
    }

    public static IndoorLocation getProjectedResult(NavigationPathDto pathDto, IndoorLocation indoorLocation, String key, double maximumDrift){
        // returns null if the projection is farther than maximumDrift from the location,
        // otherwise the projected location

        LatLng projectionResult = getProjectionLatLon(pathDto, indoorLocation, key);

        if(projectionResult == null){
            return null;
        } else {

            Location post2 = new Location("BramerelPositioning");
            post2.setLatitude(projectionResult.getLatitude());
            post2.setLongitude(projectionResult.getLongitude());
            // The returned location carries the current time, not the input location's time.
            post2.setTime(System.currentTimeMillis());
            IndoorLocation actualLocation = new IndoorLocation(post2, indoorLocation.getFloor(), indoorLocation.getBuilding());

            if(actualLocation.distanceTo(indoorLocation) > maximumDrift){
                return null;
            } else {
                Location post1 = new Location("BramerelPositioning");
                post1.setLatitude(indoorLocation.getLatitude());
                post1.setLongitude(indoorLocation.getLongitude());
                post1.setTime(System.currentTimeMillis());
                return new IndoorLocation(post2, indoorLocation.getBuilding(), indoorLocation.getFloor());
            }
        }
    }

    public static LatLng getProjectionLatLon(NavigationPathDto pathDto, IndoorLocation indoorLocation, String key){
        List<BramerelLineSegment> lines =  pathDto.getlineSegmentWithKey(key);

        if(lines == null || lines.isEmpty()){
            return null;
        }
        LatLng currentLatLng = new LatLng(indoorLocation.getLatitude(),indoorLocation.getLongitude());
        BramerelLineSegment nearestRoad  = findNearestLineSegment(lines, currentLatLng);
        if(nearestRoad == null){
            return null;
        } else {
            return nearestRoad.projectionOfThePoint(currentLatLng);

        }
    }


}
