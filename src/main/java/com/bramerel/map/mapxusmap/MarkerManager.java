/*
 * Keeps Mapbox markers in step with the indoor floor being shown. Each added marker becomes an
 * IndoorMarker stored in allMarkers and markersById. It is also stored in one of two indexes:
 * globalMarkers for markers with neither building id nor floor, or markersByBuildingFloor, a
 * building-to-floor-to-list map mirrored by the flat indoorMarkers list. A marker holds a Mapbox
 * marker in its original only while it is on the map, and the building and floor callbacks update
 * indoorState, then add or remove those map markers. The concurrent collections let loops run
 * while markers are registered or removed.
 */
package com.bramerel.map.mapxusmap;

import android.text.TextUtils;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.bramerel.map.mapxusmap.api.map.BramerelMap;
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding;
import com.bramerel.map.mapxusmap.api.map.model.BramerelMarkerOptions;
import com.bramerel.map.mapxusmap.api.map.model.overlay.BramerelMarker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A manager that manages map markers
 */
public class MarkerManager implements BramerelMap.OnFloorChangeListener,
        BramerelMap.OnBuildingChangeListener {

    /**
     * Holds the current building and, through setBuildingId, the current floor passed to
     * onFloorChange.
     */
    private SelectedBuilding indoorState = new SelectedBuilding();

    private List<IndoorMarker> allMarkers = new CopyOnWriteArrayList<>();
    private Map<String, IndoorMarker> markersById = new ConcurrentHashMap<>();

    private List<IndoorMarker> globalMarkers = new CopyOnWriteArrayList<>();
    private List<IndoorMarker> indoorMarkers = new CopyOnWriteArrayList<>();

    private MapboxMap mapboxMap;
    /**
     * A marker with building "B1" and floor "2" is kept in
     * markersByBuildingFloor.get("B1").get("2").
     */
    private Map<String, Map<String, List<IndoorMarker>>> markersByBuildingFloor = new ConcurrentHashMap<>();

    public MarkerManager(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
    }

    private IndoorMarker createMarker(BramerelMarkerOptions markerOptions) {
        IndoorMarker marker = new IndoorMarker(this);
        marker.setBuildingId(markerOptions.getBuildingId());
        marker.setFloor(markerOptions.getFloor());
        marker.setIcon(markerOptions.getIcon());
        marker.setPosition(markerOptions.getPosition());
        marker.setSnippet(markerOptions.getSnippet());
        marker.setTitle(markerOptions.getTitle());
        return marker;
    }

    private void refreshMarkers() {
        addGlobalMarkers();
        showFloorMarkers();
    }

    private void removeFromCaches(IndoorMarker marker) {
        allMarkers.remove(marker);
        markersById.remove(marker.getId());
        unindexMarker(marker);
    }

    public BramerelMarker addMarker(BramerelMarkerOptions markerOptions) {
        // The XOR is true when exactly one of the two is empty, so building "B1" with no floor is
        // rejected, while both set or both empty pass.
        if (TextUtils.isEmpty(markerOptions.getBuildingId()) ^ TextUtils.isEmpty(
                markerOptions.getFloor())) {
            throw new IllegalArgumentException(
                    "buildingId and floor must both are empty or both are not");
        }
        IndoorMarker indoorMarker;
        // A marker goes on the map now only when its floor is null, or when it matches the shown
        // building and floor; others are only indexed and get their Mapbox marker from a later
        // refresh. An empty but non-null floor takes the second branch and is placed by
        // addGlobalMarkers on the next floor change.
        if (markerOptions.getFloor() == null || (indoorState.getBuilding() != null
                && TextUtils.equals(markerOptions.getBuildingId(), indoorState.getBuilding().getBuildingId())
                && markerOptions.getFloor().equals(indoorState.getBuildingId()))) {
            MarkerOptions options = MarkerConverter.toMarkerOptions(markerOptions);
            Marker marker = mapboxMap.addMarker(options);
            indoorMarker = createMarker(markerOptions);
            indoorMarker.setOriginal(marker);
        } else {
            indoorMarker = createMarker(markerOptions);
        }
        BramerelMarker marker = new BramerelMarker(indoorMarker);
        // Registration puts the marker in every cache whether or not it is on the map yet.
        registerMarker(indoorMarker);
        return marker;
    }

    public void destroyMarker(IndoorMarker marker) {
        // Markers not on the map have no original, so only the caches are cleared for them.
        if (marker.getOriginal() != null) {
            Marker original = marker.getOriginal();
            mapboxMap.removeMarker(original);
        }
        removeFromCaches(marker);
    }

    @Override
    public void onBuildingChange(IndoorBuilding building) {
        indoorState.setBuilding(building);
        // A null building takes indoor markers off the map but keeps them indexed, so a later
        // floor change can show them again. A non-null building changes nothing on the map until
        // onFloorChange.
        if (building == null) {
            removeIndoorMarkers();
        }
    }

    @Override
    public void onFloorChange(IndoorBuilding building, String floor) {
        // The building argument is not used; the lookup below relies on the building stored by
        // onBuildingChange.
        indoorState.setBuildingId(floor);
        refreshMarkers();
    }

    public void unindexMarker(IndoorMarker marker) {
        // Markers with only one of building id and floor set belong to neither index and are left
        // as they are.
        if (TextUtils.isEmpty(marker.getBuildingId()) && TextUtils.isEmpty(marker.getFloor())) {
            globalMarkers.remove(marker);
        } else if (!TextUtils.isEmpty(marker.getBuildingId()) && !TextUtils.isEmpty(
                marker.getFloor())) {

            Map<String, List<IndoorMarker>> floorMarkers = markersByBuildingFloor.get(
                    marker.getBuildingId());
            // A missing building or floor entry means the marker was not indexed there, so there
            // is nothing to remove.
            if (floorMarkers == null) {
                return;
            }
            List<IndoorMarker> markers = floorMarkers.get(marker.getFloor());
            if (markers == null) {
                return;
            }
            markers.remove(marker);
            indoorMarkers.remove(marker);
        }
    }

    private void showFloorMarkers() {
        // With no building markers indexed, nothing is removed or added, and the building lookup
        // below is not reached.
        if (markersByBuildingFloor.size() == 0) {
            return;
        }
        // Every indoor marker is taken off the map and its original cleared first. Markers of the
        // previous floor disappear, and all markers of the current floor are added again below.
        // From this point, indoorState must hold a non-null building, as set by onBuildingChange.
        removeIndoorMarkers();
        String buildingId = indoorState.getBuilding().getBuildingId();
        String floor = indoorState.getBuildingId();
        Map<String, List<IndoorMarker>> floorMarkers = markersByBuildingFloor.get(buildingId);
        if (floorMarkers == null) {
            return;
        }
        List<IndoorMarker> markers = floorMarkers.get(floor);
        if (markers == null) {
            return;
        }
        for (IndoorMarker marker : markers) {
            // Only markers without an original are added, so none is placed twice.
            if (marker.getOriginal() == null) {
                MarkerOptions options = MarkerConverter.toMarkerOptionsFromInfo(marker);
                marker.setOriginal(mapboxMap.addMarker(options));
            }

        }
    }

    private void addGlobalMarkers() {
        // Global markers already on the map keep their original and are skipped, so repeated floor
        // changes add each one once.
        for (IndoorMarker marker : globalMarkers) {
            if (marker.getOriginal() == null) {
                MarkerOptions options = MarkerConverter.toMarkerOptionsFromInfo(marker);
                marker.setOriginal(mapboxMap.addMarker(options));
            }

        }
    }

    public void indexMarker(IndoorMarker marker) {
        if (TextUtils.isEmpty(marker.getBuildingId()) && TextUtils.isEmpty(marker.getFloor())) {
            // The contains checks make indexing the same marker again add no duplicate.
            if (!globalMarkers.contains(marker)) {
                globalMarkers.add(marker);
            }

        } else if (!TextUtils.isEmpty(marker.getBuildingId()) && !TextUtils.isEmpty(
                marker.getFloor())) {
            Map<String, List<IndoorMarker>> floorMarkers = markersByBuildingFloor.get(
                    marker.getBuildingId());
            if (floorMarkers == null) {
                // The inner map and list are created the first time a building or floor is seen.
                floorMarkers = new ConcurrentHashMap<>();
                markersByBuildingFloor.put(marker.getBuildingId(), floorMarkers);
            }
            List<IndoorMarker> markers = floorMarkers.get(marker.getFloor());
            if (markers == null) {
                markers = new CopyOnWriteArrayList<>();
                floorMarkers.put(marker.getFloor(), markers);
            }
            if (!markers.contains(marker)) {
                markers.add(marker);
            }
            if (!indoorMarkers.contains(marker)) {
                indoorMarkers.add(marker);
            }
        }

    }

    /**
     * Results keep the input order. If one option fails validation, the exception stops the loop,
     * and markers added before it stay.
     */
    public List<BramerelMarker> addMarkers(List<BramerelMarkerOptions> markerOptionsList) {
        List<BramerelMarker> markers = new ArrayList<>();
        for (BramerelMarkerOptions markerOptions : markerOptionsList) {
            markers.add(addMarker(markerOptions));
        }
        return markers;
    }

    public void removeMarker(BramerelMarker marker) {
        // The wrapper's id must belong to a marker still registered in markersById.
        destroyMarker(findMarker(marker.getId()));
    }

    public void clearMarkers() {
        // destroyMarker removes entries from allMarkers during this loop; CopyOnWriteArrayList
        // iterates over a snapshot, so each marker is visited once.
        for (IndoorMarker marker : allMarkers) {
            destroyMarker(marker);
        }
    }

    private void registerMarker(IndoorMarker indoorMarker) {
        allMarkers.add(indoorMarker);
        markersById.put(indoorMarker.getId(), indoorMarker);
        indexMarker(indoorMarker);
    }

    private IndoorMarker findMarker(String id) {
        return markersById.get(id);
    }

    private void removeIndoorMarkers() {
        // Only the map state changes here; the markers stay in indoorMarkers and
        // markersByBuildingFloor.
        for (IndoorMarker indoorMarker : indoorMarkers) {
            if (indoorMarker.getOriginal() != null) {
                mapboxMap.removeMarker(indoorMarker.getOriginal());
                indoorMarker.setOriginal(null);
            }
        }
    }
}
