/*
 * Rebuilds the remaining route from the user's current location and pushes it to the map. Each
 * call matches the location to its nearest segment and finds that segment in the original point
 * list. It then makes a new path of the current location plus every original point after the
 * segment's start. The instruction owning that segment is trimmed and its distance and time
 * recomputed, later instructions are copied with their point intervals shifted, and totals are
 * summed. Every cut starts from the original path and points captured at construction, never from
 * an earlier cut.
 */
package com.bramerel.map.mapxusmap.overlay.navi;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.turf.TurfConstants;
import com.mapbox.turf.TurfMeasurement;
import com.bramerel.map.mapxusmap.api.map.model.LatLng;
import com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng;
import com.bramerel.map.mapxusmap.api.services.model.planning.InstructionDto;
import com.bramerel.map.mapxusmap.api.services.model.planning.LineString;
import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto;
import com.bramerel.map.mapxusmap.overlay.utils.DataSourceHelper;
import com.bramerel.map.mapxusmap.positioning.IndoorLocation;

import java.util.ArrayList;
import java.util.List;

public class RouteShortener {

    private NavigationPathDto navigationPathDto;
    private OnPathChangeListener onPathChangeListener;
    private PathDto originalPath;
    private List<LatLng> originalPoints;

    public RouteShortener(NavigationPathDto navigationPathDto,
                          PathDto pathDto, List<IndoorLatLng> points){
        this.navigationPathDto = navigationPathDto;
        this.originalPath = pathDto;
        this.originalPoints  = new ArrayList<>();
        // Coordinates are [longitude, latitude], so index 1 is latitude.
        double[][] points1 = pathDto.getPoints().getCoordinates();
        for(double[] latLon: points1){
            originalPoints.add(new LatLng(latLon[1],latLon[0]));
        }
    }
    public void cutFromTheLocationProjection(IndoorLocation location, MapboxMap mapboxMap){
        String key = NavigationPathDto.generateKeyUsingBuildingIdAndFloor(location.getBuilding(), location.getFloor());
        LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        List<LatLng> pointsAll = this.originalPoints;
        List<BramerelLineSegment> lines =  navigationPathDto.getlineSegmentWithKey(key);
        // If there are no segments for this floor key, or none with an in-range projection, the
        // map is left untouched.
        if(lines == null || lines.isEmpty()){
            return;
        }
        BramerelLineSegment nearestLine  = RoadNetworkProjection.findNearestLineSegment(lines, currentLatLng);
        if(nearestLine == null){
            return;
        }
        LatLng start = nearestLine.getLatLngStart();
        LatLng end  = nearestLine.getLatLngEnd();
        int instructionIndex = nearestLine.getInstructionIndex();

        List<InstructionDto> instructions = this.originalPath.getInstructions();
        // instructionIndex was stored in the segment by NavigationPathDto, so it indexes this same
        // instruction list.
        InstructionDto instruction = instructions.get(instructionIndex);
        // stays at the list size when no matching segment is found
        int firstIndex = pointsAll.size();
        // Matches use six-decimal truncation, and the first consecutive pair equal to the
        // segment's start and end wins.
        for (int i = 0; i < pointsAll.size(); i++){
            LatLng rawLatLng = pointsAll.get(i);
            LatLng currentStart = new LatLng(rawLatLng.getLatitude(), rawLatLng.getLongitude());
            if(GeoFunctions.compareTwoPoints(currentStart,start)){
                LatLng rawLatLngNext = pointsAll.get(i + 1);
                LatLng currentEnd = new LatLng(rawLatLngNext.getLatitude(), rawLatLngNext.getLongitude());
                if(GeoFunctions.compareTwoPoints(currentEnd,end)){
                    firstIndex = i;
                    break;
                }
            }
        }
        // When no match is found, firstIndex stays at the list size, which exceeds size - 2 and
        // ends the cut.
        if(firstIndex > pointsAll.size() - 2){
            return;
        }

        // Example: points P0..P5 with nearest segment P2-P3 give firstIndex 2 and absoluteRoute
        // [current, P3, P4, P5]. Any old index k past firstIndex now sits at k - firstIndex, so P3
        // moves from 3 to 1.
        List<LatLng> spliced = pointsAll.subList(firstIndex + 1, pointsAll.size());
        // remaining route starts at the current location
        LatLng currentLocation = new LatLng(currentLatLng.getLatitude(), currentLatLng.getLongitude());

        List<LatLng> absoluteRoute = new ArrayList<>(spliced);
        absoluteRoute.add(0,currentLocation);
        // Written back as [longitude, latitude] to match the original LineString layout, with the
        // type copied from the original.
        double[][] coordinates = new double[absoluteRoute.size()][2];
        for(int i = 0; i < absoluteRoute.size() ; i++){
            coordinates[i][0] = absoluteRoute.get(i).getLongitude();
            coordinates[i][1] = absoluteRoute.get(i).getLatitude();
        }
        LineString lineString = new LineString();
        lineString.setCoordinates(coordinates);
        lineString.setType(this.originalPath.getPoints().getType());

        List<InstructionDto> combinedInstructions = new ArrayList<>();

        // the current instruction is trimmed to start at the current location
        InstructionDto newInstruction = new InstructionDto();
        newInstruction.setBuildingId(instruction.getBuildingId());
        newInstruction.setFloor(instruction.getFloor());
        newInstruction.setStreetName(instruction.getStreetName());
        newInstruction.setHeading(instruction.getHeading());
        newInstruction.setSign(instruction.getSign());
        newInstruction.setText(instruction.getText());
        newInstruction.setType(instruction.getType());

        int originEnd = instruction.getInterval()[1];
        Integer[] newEnd = new Integer[2];
        newEnd[0] = 0;
        // The trimmed instruction starts at new index 0, the current location, and ends at its old
        // end shifted by firstIndex, so an old end of 4 becomes 2.
        newEnd[1] = originEnd - firstIndex;
        newInstruction.setInterval(newEnd);
        double distance = 0;
        double originDistance = instruction.getDistance();
        // calculate new distance
        for (int i = 0; i <= newEnd[1] - 1; i++){
            LatLng point1 = absoluteRoute.get(i);
            LatLng point2 = absoluteRoute.get(i + 1);
            distance += TurfMeasurement.distance(
                    Point.fromLngLat(point1.getLongitude(),point1.getLatitude()),
                    Point.fromLngLat(point2.getLongitude(),point2.getLatitude()),TurfConstants.UNIT_METERS);
        }
        newInstruction.setDistance(distance);
        // Time is rescaled at the instruction's original speed: 20 m in 10 gives speed 2, so 7 m
        // becomes 3 after the long cast truncates. An original time of 0 stays 0.
        if(instruction.getTime() != 0){
            double speed = originDistance / instruction.getTime();
            newInstruction.setTime((long)(distance / speed));
        } else {
            newInstruction.setTime(instruction.getTime());
        }
        combinedInstructions.add(newInstruction);


        // When the trimmed instruction was the last one, nothing follows it. Otherwise each later
        // instruction is copied with distance and time unchanged and both interval ends shifted by
        // firstIndex.
        if(instructionIndex != instructions.size() - 1){
            // copy the following instructions with shifted intervals
            for(int i = instructionIndex + 1; i< instructions.size(); i++){
                InstructionDto temp = instructions.get(i);
                int interval1 = temp.getInterval()[0];
                int interval2 = temp.getInterval()[1];
                InstructionDto instructionDto = new InstructionDto();
                instructionDto.setBuildingId(temp.getBuildingId());
                instructionDto.setFloor(temp.getFloor());
                instructionDto.setStreetName(temp.getStreetName());
                instructionDto.setDistance(temp.getDistance());
                instructionDto.setHeading(temp.getHeading());
                instructionDto.setSign(temp.getSign());
                instructionDto.setText(temp.getText());
                instructionDto.setTime(temp.getTime());
                instructionDto.setType(temp.getType());

                Integer[] tempEnd = new Integer[2];
                tempEnd[0] = interval1 - firstIndex;
                tempEnd[1] = interval2 - firstIndex;
                instructionDto.setInterval(tempEnd);
                combinedInstructions.add(instructionDto);
            }
        }

        PathDto pathDto = new PathDto();
        // Bounding box and weight are copied as is, while distance and time are re-summed from the
        // new instructions.
        pathDto.setBbox(this.originalPath.getBbox());
        pathDto.setWeight(this.originalPath.getWeight());
        pathDto.setInstructions(combinedInstructions);
        pathDto.setPoints(lineString);
        double distance1 = 0;
        long time = 0;
        for (InstructionDto dto: combinedInstructions) {
            time += dto.getTime();
            distance1 += dto.getDistance();
        }
        pathDto.setDistance(distance1);
        pathDto.setTime(time);
        updateSource(pathDto, mapboxMap);
    }

    /**
     * The listener sees the new path before the map is updated. Feature list 0 goes to the route
     * line source and list 1 to the connector source; a missing style or source is skipped without
     * error.
     */
    public void updateSource(PathDto pathDto, MapboxMap mapboxMap){
        if(onPathChangeListener != null){
            onPathChangeListener.onPathChange(pathDto);
        }
        List<List<Feature>> generateFeature = DataSourceHelper.generateFeature(pathDto);
        if (mapboxMap.getStyle() != null) {
            GeoJsonSource routeActiveSource = (GeoJsonSource) mapboxMap.getStyle().getSourceAs("maphive-route-line-source");
            GeoJsonSource routeConnectorSource = (GeoJsonSource) mapboxMap
                    .getStyle().getSourceAs("maphive-route-connector-source");
            if(routeActiveSource != null){
                routeActiveSource.
                        setGeoJson(FeatureCollection.fromFeatures(generateFeature.get(0)));
            }
            if(routeConnectorSource != null){
                routeConnectorSource.setGeoJson(FeatureCollection.fromFeatures(generateFeature.get(1)));
            }

        }
    }

    public void setOnPathChangeListener(OnPathChangeListener onPathChangeListener) {
        this.onPathChangeListener = onPathChangeListener;
    }

    public interface OnPathChangeListener{
        void onPathChange(PathDto pathDto);
    }
}
