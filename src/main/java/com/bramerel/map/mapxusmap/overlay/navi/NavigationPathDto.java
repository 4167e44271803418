/*
 * Turns a planned path into per-floor lists of line segments for projection, keyed by building and
 * floor, and keeps the path's final point as the destination. Each instruction's coordinates are
 * split into consecutive segments tagged with that instruction's index. An adjacent instruction
 * whose sign is -100 or 100 also has its segments added under the current instruction's key, so
 * those segments can be found from either key. Lists for the same key accumulate across
 * instructions in path order.
 */
package com.bramerel.map.mapxusmap.overlay.navi;

import com.bramerel.map.mapxusmap.api.map.model.LatLng;
import com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng;
import com.bramerel.map.mapxusmap.api.services.model.planning.InstructionDto;
import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto;
import com.bramerel.map.mapxusmap.overlay.utils.FeatureUtils;
import com.bramerel.map.mapxusmap.overlay.utils.WalkRouteOverlayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NavigationPathDto {

    private HashMap<String, List<BramerelLineSegment>> lineSegmentMaps;
    private LatLng endPoint;
    public NavigationPathDto(PathDto pathDto){
        // last point is end point
        IndoorLatLng lastPoint = (IndoorLatLng) pathDto.getIndoorPoints().get(pathDto.getIndoorPoints().size() - 1);
        this.endPoint = new LatLng(lastPoint.getLat(),lastPoint.getLon());

        lineSegmentMaps = new HashMap<>();

        List<InstructionDto> instructionDtos = pathDto.getInstructions();
        double[][] points = pathDto.getPoints().getCoordinates();

        // when the leading or trailing instruction has sign -100 or 100,
        // extra segments are added to the current instruction group
        // j = instructionIndex

        for(int j = 0 ; j < instructionDtos.size() ;j++){
            InstructionDto currentInstruction = instructionDtos.get(j);
            String currentKey =
                    generateKeyUsingBuildingIdAndFloor(currentInstruction.getBuildingId(),currentInstruction.getFloor());
            // Stays empty unless a previous instruction exists and has one of the two signs.
            List<BramerelLineSegment> prevLines = new ArrayList<>();
            int previousIndex = j - 1;
            if(previousIndex >= 0 && previousIndex < instructionDtos.size()){
                InstructionDto previousInstruction = instructionDtos.get(previousIndex);
                if(previousInstruction.getSign() == -100 ||
                        previousInstruction.getSign() == 100){
                    prevLines = breakUpLineSegmentWithInstruction(previousInstruction, previousIndex, points);
                }
            }
            List<BramerelLineSegment> instructionLineSegments = breakUpLineSegmentWithInstruction(currentInstruction, j, points);
            List<BramerelLineSegment> nextLines = new ArrayList<>();
            int j1 = j + 1;
            if(j1 < instructionDtos.size()){
                InstructionDto nextInstruction  = instructionDtos.get(j1);
                if(nextInstruction.getSign() == -100 ||
                        nextInstruction.getSign() == 100){
                    nextLines = breakUpLineSegmentWithInstruction(nextInstruction, j1, points);
                }
            }
            // A new list is built from any existing one plus the previous, own and next segments,
            // then put back, so segments from earlier instructions on this key stay in front. When
            // the previous instruction shares this key and has such a sign, its segments end up in
            // the list twice: once from its own pass and once here.
            List<BramerelLineSegment> lineSegments = lineSegmentMaps.get(currentKey);
            List<BramerelLineSegment> bramerelLineSegments = new ArrayList<>();
            if(lineSegments != null){
                bramerelLineSegments.addAll(lineSegments);
            }
            bramerelLineSegments.addAll(prevLines);
            bramerelLineSegments.addAll(instructionLineSegments);
            bramerelLineSegments.addAll(nextLines);
            lineSegmentMaps.put(currentKey,bramerelLineSegments);

        }

    }

    public List<BramerelLineSegment> getlineSegmentWithKey(String key){
        return lineSegmentMaps.get(key);
    }


    public static String generateKeyUsingBuildingIdAndFloor(String building, String floor){
        // If either value is null or empty, the location goes under the shared key "outdoor". The
        // same key must be produced both here and in lookups for segments to be found.
        if(building == null || floor == null || building.length() == 0 || floor.length() == 0){
            return "outdoor";
        } else {
            return FeatureUtils.getBuildingIdFloor(building, floor);
        }
    }

    public LatLng getEndPoint() {
        return endPoint;
    }

    /**
     * Coordinates arrive as [longitude, latitude] arrays, and each neighboring pair becomes one
     * segment. So 4 coordinates give 3 segments tagged with index i, and fewer than 2 give an
     * empty list.
     */
    public List<BramerelLineSegment> breakUpLineSegmentWithInstruction(InstructionDto instruction, int i, double[][] coordinates){
        List<?> coordinateWithInstruction = WalkRouteOverlayUtils.getCurrentInstructionCoordinates(instruction, coordinates);
        List<BramerelLineSegment> result = new ArrayList<>();
        for(int j = 0 ; j < coordinateWithInstruction.size() ;j = j + 1){
            if (j + 1 < coordinateWithInstruction.size()){
                double[] currentPoints = (double[]) coordinateWithInstruction.get(j);
                LatLng currentLatLng = new LatLng(currentPoints[1],currentPoints[0]);
                double[] nextPoints = (double[]) coordinateWithInstruction.get(j + 1);
                LatLng nextLatLng = new LatLng(nextPoints[1],nextPoints[0]);
                BramerelLineSegment bramerelLineSegment = new BramerelLineSegment(currentLatLng,nextLatLng,i);
                result.add(bramerelLineSegment);
            }
        }
        return result;
    }
}
