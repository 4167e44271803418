/*
 * Snaps each incoming indoor location onto the route held in a NavigationPathDto and decides which
 * position to report. A successful projection resets the drift counter and is remembered as
 * previousLocation. A failed one falls back to previousLocation until too many consecutive
 * failures occur; after that it returns the raw location and notifies the drift listener. Both
 * branches fire the reach listener whenever the reported or last snapped position is closer than
 * distanceToDestination meters to the route's end point, so it can fire on every update while in
 * range.
 */
package com.bramerel.map.mapxusmap.overlay.navi;

import com.mapbox.geojson.Point;
import com.mapbox.turf.TurfConstants;
import com.mapbox.turf.TurfMeasurement;
import com.bramerel.map.mapxusmap.positioning.IndoorLocation;

public class Navigation {

    public static final String TAG = "Navigation";


    private NavigationPathDto pathDto;
    /**
     * Largest allowed distance, as measured by IndoorLocation.distanceTo, between a raw location
     * and its projection before the projection is rejected.
     */
    private double maximumDrift  = 20.0;
    private int numberOfAllowedDrifts  = 3;
    /**
     * Consecutive failed projections since the last success; it is reset to 0 on every success.
     */
    private int count;
    private IndoorLocation previousLocation;
    private double distanceToDestination  = 1.0;
    private OnReachListener onReachListener;

    private OnDriftsNumberExceededListener onDriftsNumberExceededListener;
    public Navigation(NavigationPathDto navigationPathDto){
        this.pathDto = navigationPathDto;
        previousLocation = null;
        count = 0;
    }

    public Navigation(NavigationPathDto navigationPathDto,int maximumDrift,int numberOfAllowedDrifts){
        this.maximumDrift = maximumDrift;
        this.numberOfAllowedDrifts = numberOfAllowedDrifts;
        this.pathDto = navigationPathDto;
        previousLocation = null;
        count = 0;
    }

    public void setMaximumDrift(double maximumDrift) {
        this.maximumDrift = maximumDrift;
    }

    public void setNumberOfAllowedDrifts(int numberOfAllowedDrifts) {
        this.numberOfAllowedDrifts = numberOfAllowedDrifts;
    }

    public void setOnDriftsNumberExceededListener(OnDriftsNumberExceededListener onDriftsNumberExceededListener) {
        this.onDriftsNumberExceededListener = onDriftsNumberExceededListener;
    }

    /* set reach listener default distance is 1 meter */
    public void setOnReachListener(OnReachListener onReachListener) {
        this.onReachListener = onReachListener;
        // Calling this overload after the two-argument one resets any custom threshold back to 1
        // meter.
        distanceToDestination = 1.0;
    }

    public IndoorLocation updateIndoorLatLon(IndoorLocation indoorLocation){
        if(pathDto == null){
            // Without a path nothing is snapped, and null is returned rather than the raw
            // location.
            return null;
        }
        return  calculateNewLatLon(indoorLocation);
    }

    private IndoorLocation calculateNewLatLon(IndoorLocation indoorLocation) {
        String key = NavigationPathDto.generateKeyUsingBuildingIdAndFloor(
                indoorLocation.getBuilding(),indoorLocation.getFloor());
        IndoorLocation result =
                RoadNetworkProjection.getProjectedResult(this.pathDto,indoorLocation,key,this.maximumDrift);

        if(result != null){
            count = 0;
            previousLocation = result;
            double distance = TurfMeasurement.distance(
                    Point.fromLngLat(result.getLongitude(),result.getLatitude()),
                    Point.fromLngLat(pathDto.getEndPoint().longitude, pathDto.getEndPoint().latitude), TurfConstants.UNIT_METERS);
            if(distance < distanceToDestination){
                if(onReachListener != null){
                    onReachListener.onReach();
                }
            }
            return result;
        } else {
            // Before any success there is nothing to fall back to, so the raw location passes
            // through and count stays unchanged.
            if(previousLocation == null){
                return indoorLocation;
            }
            double distance = TurfMeasurement.distance(
                    Point.fromLngLat(previousLocation.getLongitude(),previousLocation.getLatitude()),
                    Point.fromLngLat(pathDto.getEndPoint().longitude, pathDto.getEndPoint().latitude), TurfConstants.UNIT_METERS);
            if(distance < distanceToDestination){
                if(onReachListener != null){
                    onReachListener.onReach();
                }
            }
            // count grows only while it is at most numberOfAllowedDrifts. With 3, failures one to
            // four return previousLocation as count climbs to 4, and every failure from the fifth
            // on fires onExceeded and returns the raw location until a success resets count.
            if(count > numberOfAllowedDrifts){
                if(onDriftsNumberExceededListener != null){
                    onDriftsNumberExceededListener.onExceeded();
                }
                return indoorLocation;
            } else {
                count++;
            }
            return previousLocation;
        }

    }

    public void setOnReachListener(OnReachListener onReachListener, double distance) {
        this.onReachListener = onReachListener;
        distanceToDestination = distance;
    }


    public interface OnReachListener{
        void onReach();

    }
    public interface OnDriftsNumberExceededListener{
        void onExceeded();
    }
}
