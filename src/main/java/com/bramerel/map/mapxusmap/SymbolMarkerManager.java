/*
 * Adds SymbolMarker objects to the map as symbols through the Mapbox SymbolManager and shows or
 * hides them as the indoor building and floor change. Each SymbolMarkerImpl is kept in several
 * indexes: the full list, lookups by id and by position, and either the list of markers without a
 * building or floor or a building-to-floor-to-list map. The building and floor change callbacks
 * create or delete the underlying Symbol, which stays null while a marker is hidden. symbolManager
 * exists only after the map style has loaded, so adding or deleting markers earlier fails.
 */
package com.bramerel.map.mapxusmap;

import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.plugins.annotation.OnSymbolClickListener;
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.bramerel.map.mapxusmap.api.map.BramerelMap;
import com.bramerel.map.mapxusmap.api.map.BramerelMapContext;
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding;
import com.bramerel.map.mapxusmap.api.map.model.LatLng;
import com.bramerel.map.mapxusmap.api.map.model.SymbolMarkerOptions;
import com.bramerel.map.mapxusmap.api.map.model.overlay.SymbolMarker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SymbolMarkerManager implements BramerelMap.OnFloorChangeListener,
    BramerelMap.OnBuildingChangeListener {

    /**
     * Below this zoom every symbol uses the offset (0, -5); from this zoom on, updateIconOffset
     * applies the marker's own offset.
     */
    private static final float ICON_OFFSET_ZOOM = 18f;

    private MapboxMap mapboxMap;
    private SymbolManager symbolManager;
    /**
     * Holds the current building from onBuildingChange and, in its buildingId slot, the floor
     * passed to onFloorChange.
     */
    private SelectedBuilding symbolHelper = new SelectedBuilding();
    private final CopyOnWriteArrayList<BramerelMap.OnSymbolMarkerClickListener> symbolMarkerClickListeners =
        new CopyOnWriteArrayList<>();
    /**
     * Holds every registered marker, whether or not it currently has a Symbol.
     */
    private List<SymbolMarkerImpl> markers = new CopyOnWriteArrayList<>();
    //维护Marker对象
    private Map<String, SymbolMarker> markerById = new ConcurrentHashMap<>();
    /**
     * Keyed by the same id as markerById; markerById returns the public SymbolMarker and this map
     * returns its SymbolMarkerImpl.
     */
    private Map<String, SymbolMarkerImpl> modelById = new ConcurrentHashMap<>();
    /**
     * Holds at most one marker per position, so a later marker at the same LatLng replaces the
     * earlier one here.
     */
    private Map<LatLng, SymbolMarkerImpl> markersByLatLng = new ConcurrentHashMap<>();
    /**
     * Markers with no building and no floor, which are shown on every floor.
     */
    private List<SymbolMarkerImpl> unlocatedMarkers = new CopyOnWriteArrayList<>();
    /**
     * Every marker that has both a building and a floor, kept flat so all floor symbols can be
     * deleted in one pass.
     */
    private List<SymbolMarkerImpl> floorMarkers = new CopyOnWriteArrayList<>();
    /**
     * Maps building id to floor to markers; refreshFloorSymbols draws only the list for the
     * current building and floor.
     */
    private Map<String, Map<String, List<SymbolMarkerImpl>>> floorMarkersByBuilding =
        new ConcurrentHashMap<>();

    /**
     * The click listener looks for the marker whose Symbol equals the clicked one and notifies the
     * listeners with its public SymbolMarker; returning true marks the click as handled.
     */
    public SymbolMarkerManager(MapboxMap mapboxMap, MapView mapView) {
        this.mapboxMap = mapboxMap;
        mapboxMap.getStyle(new Style.OnStyleLoaded() {
            @Override
            public void onStyleLoaded(Style style) {
                symbolManager = new SymbolManager(mapView, mapboxMap, style);
                symbolManager.setIconAllowOverlap(true);
                symbolManager.setIconIgnorePlacement(true);
                symbolManager.addClickListener(new OnSymbolClickListener() {
                    @Override
                    public boolean onAnnotationClick(Symbol symbol) {
                        for (SymbolMarkerImpl markerImpl : markers) {
                            if (markerImpl.getOriginal() != null &&
                                markerImpl.getOriginal().equals(symbol)) {
                                SymbolMarker symbolMarker = markerById.get(markerImpl.getId());
                                notifyMarkerClick(symbolMarker);
                            }
                        }
                        return true;
                    }
                });
            }
        });

    }

    /**
     * Only drops the marker from the indexes, while deleteMarker deletes the Symbol; the position
     * entry is removed only if it still points to this marker, so a later marker at the same point
     * keeps its entry.
     */
    private void removeMarker(SymbolMarkerImpl markerImpl) {
        markers.remove(markerImpl);
        modelById.remove(markerImpl.getId());
        if (markersByLatLng.get(markerImpl.getPosition()) == markerImpl) {
            markersByLatLng.remove(markerImpl.getPosition());
        }
        markerById.remove(markerImpl.getId());
        unindexMarker(markerImpl);
    }

    /**
     * Draws every marker without a Symbol, floor markers of all buildings included, which is what
     * onBuildingChange wants when no building is selected.
     */
    private void createMissingSymbols() {
        for (SymbolMarkerImpl marker : markers) {
            if (marker.getOriginal() == null) {
                Symbol addMarker = symbolManager.create(MarkerConverter.toSymbolOptionsFromInfo(marker));
                marker.setOriginal(addMarker);
            }
        }
    }

    private void refreshSymbols() {
        createUnlocatedSymbols();
        refreshFloorSymbols();
    }

    /**
     * Deletes every floor symbol, then redraws only the markers for the current building and
     * floor; for building "B1" and floor "2", only floorMarkersByBuilding["B1"]["2"] is drawn.
     */
    private void refreshFloorSymbols() {
        if (floorMarkersByBuilding.size() == 0) {
            //no floor markers
            return;
        }
        deleteFloorSymbols();
        String buildingId = symbolHelper.getBuilding().getBuildingId();
        String floor = symbolHelper.getBuildingId();
        Map<String, List<SymbolMarkerImpl>> floorMarkersByFloor =
            floorMarkersByBuilding.get(buildingId);
        if (floorMarkersByFloor == null) {
            return;
        }
        List<SymbolMarkerImpl> markers = floorMarkersByFloor.get(floor);
        if (markers == null) {
            return;
        }

        for (SymbolMarkerImpl marker : markers) {
            if (marker.getOriginal() == null) {
                Symbol addMarker = symbolManager.create(MarkerConverter.toSymbolOptionsFromInfo(marker));
                marker.setOriginal(addMarker);
            }
        }
    }

    /**
     * Floor changes never delete these symbols, so this only draws markers whose Symbol is still
     * missing.
     */
    private void createUnlocatedSymbols() {
        for (SymbolMarkerImpl marker : unlocatedMarkers) {
            if (marker.getOriginal() == null) {
                Symbol addMarker = symbolManager.create(MarkerConverter.toSymbolOptionsFromInfo(marker));
                marker.setOriginal(addMarker);
            }
        }

    }

    /**
     * Deletes the Symbol first, if one exists, and then removes the marker from every index.
     */
    public void deleteMarker(SymbolMarkerImpl markerImpl) {
        if (markerImpl.getOriginal() != null) {
            Symbol original = markerImpl.getOriginal();
            symbolManager.delete(original);
        }
        removeMarker(markerImpl);
    }

    /**
     * With a building, only floor symbols of other buildings are deleted, and the current
     * building's floors stay until the next floor change; with null, every missing symbol is
     * drawn.
     */
    @Override
    public void onBuildingChange(IndoorBuilding indoorBuilding) {
        symbolHelper.setBuilding(indoorBuilding);

        if (indoorBuilding != null) {
            deleteSymbolsOutsideBuilding(indoorBuilding);
        } else {
            createMissingSymbols();
        }
    }

    @Override
    public void onFloorChange(IndoorBuilding indoorBuilding, String floor) {
        // Stores the floor and redraws right away, so symbols follow the floor that was reported
        // last.
        symbolHelper.setBuildingId(floor);
        refreshSymbols();
    }

    /**
     * Copies the options into a new SymbolMarkerImpl that has no Symbol yet.
     */
    private SymbolMarkerImpl createMarker(SymbolMarkerOptions markerOptions) {
        SymbolMarkerImpl symbolMarker = new SymbolMarkerImpl(this);
        symbolMarker.setBuildingId(markerOptions.getBuildingId());
        symbolMarker.setFloor(markerOptions.getFloor());
        symbolMarker.setIcon(markerOptions.getIcon());
        symbolMarker.setPosition(markerOptions.getPosition());
        symbolMarker.setIconSize(markerOptions.getIconSize());
        symbolMarker.setIconOffset(markerOptions.getSymbolIconOffset());
        symbolMarker.setObject(markerOptions.getSymbolData());
        return symbolMarker;
    }

    /**
     * Sets the offset for the whole symbol layer, not only this marker, so the last added marker
     * wins: adding one with offset (2, 3) makes every symbol use (2, 3) from zoom 18 on.
     */
    private void updateIconOffset(SymbolMarkerOptions markerOptions) {
        if (mapboxMap.getStyle() != null) {
            SymbolLayer symbolLayer =
                (SymbolLayer) mapboxMap.getStyle().getLayer(symbolManager.getLayerId());
            if (symbolLayer != null) {
                symbolLayer.setProperties(
                    PropertyFactory.iconOffset(
                        Expression.step(
                            Expression.zoom(),
                            Expression.literal(new Float[]{0f, -5f}),
                            Expression.stop(
                                ICON_OFFSET_ZOOM,
                                new Float[]{markerOptions.getSymbolIconOffset().x,
                                    markerOptions.getSymbolIconOffset().y})
                        )));
            }
        }
    }

    public SymbolMarker addMarker(SymbolMarkerOptions markerOptions) {
        // Throws when exactly one of buildingId and floor is empty, for example building "B1" with
        // an empty floor.
        if (TextUtils.isEmpty(markerOptions.getBuildingId()) ^ TextUtils.isEmpty(
            markerOptions.getFloor())) {
            throw new IllegalArgumentException(
                "buildingId and floor must both are empty or both are not");
        }

        // The drawable resource id, written as a string, serves as the style image name, and a
        // missing icon is replaced with the default icon on the options too.
        String iconId = null;
        if (markerOptions.getIcon() != null) {
            iconId = addIconImage(markerOptions.getIcon());
        } else {
            markerOptions.setIcon(R.drawable.mapbox_marker_icon_default);
            iconId = addIconImage(R.drawable.mapbox_marker_icon_default);
        }

        SymbolMarkerImpl symbolMarker;
        // The symbol is drawn at once if the marker has no floor, its building and floor are the
        // current ones, or no building is selected. Otherwise original stays null until a floor
        // change shows it.
        if (markerOptions.getFloor() == null || symbolHelper.getBuilding() == null
            || (markerOptions.getFloor().equals(symbolHelper.getBuildingId())
                && TextUtils.equals(markerOptions.getBuildingId(),
                    symbolHelper.getBuilding().getBuildingId()))) {
            SymbolOptions symbolOptions = MarkerConverter.toSymbolOptions(markerOptions, iconId);
            Symbol symbol = symbolManager.create(symbolOptions);
            symbolMarker = createMarker(markerOptions);
            symbolMarker.setOriginal(symbol);
        } else {
            symbolMarker = createMarker(markerOptions);
        }

        // The model is stored by id before registerMarker adds the impl to the other indexes.
        SymbolMarker symbolMarkerModel = new SymbolMarker(symbolMarker);
        markerById.put(symbolMarker.getId(), symbolMarkerModel);
        registerMarker(symbolMarker);
        updateIconOffset(markerOptions);

        return symbolMarkerModel;
    }

    /**
     * Deletes the Symbol of every floor marker and sets it back to null, keeping each marker
     * indexed so it can be drawn again.
     */
    private void deleteFloorSymbols() {
        for (SymbolMarkerImpl marker : floorMarkers) {
            if (marker.getOriginal() != null) {
                symbolManager.delete(marker.getOriginal());
                marker.setOriginal(null);
            }
        }
    }

    /**
     * Does the same as deleteFloorSymbols for the markers that have no building or floor.
     */
    private void deleteUnlocatedSymbols() {
        for (SymbolMarkerImpl marker : unlocatedMarkers) {
            if (marker.getOriginal() != null) {
                symbolManager.delete(marker.getOriginal());
                marker.setOriginal(null);
            }
        }
    }

    /**
     * The CopyOnWriteArrayList is iterated as a snapshot, so deleteMarker removing entries from
     * markers does not disturb the loop.
     */
    public void clearMarkers() {
        for (SymbolMarkerImpl marker : markers) {
            deleteMarker(marker);
        }
    }

    /**
     * Looks up the impl by the model's id, which works only for markers that this manager added.
     */
    public void removeMarkerByMarker(SymbolMarker marker) {
        SymbolMarkerImpl markerImpl = modelById.get(marker.getId());
        deleteMarker(markerImpl);
    }

    /**
     * A marker that has only one of buildingId and floor was never indexed, and addMarker stops
     * such markers, so neither branch applies to it.
     */
    public void unindexMarker(SymbolMarkerImpl marker) {
        if (TextUtils.isEmpty(marker.getBuildingId()) && TextUtils.isEmpty(marker.getFloor())) {
            unlocatedMarkers.remove(marker);
        } else if (!TextUtils.isEmpty(marker.getBuildingId()) && !TextUtils.isEmpty(
            marker.getFloor())) {
            Map<String, List<SymbolMarkerImpl>> floorMarkersByFloor =
                floorMarkersByBuilding.get(marker.getBuildingId());
            if (floorMarkersByFloor == null) {
                return;
            }
            List<SymbolMarkerImpl> markers = floorMarkersByFloor.get(marker.getFloor());
            if (markers == null) {
                return;
            }
            markers.remove(marker);
            floorMarkers.remove(marker);
        }
    }

    /**
     * The contains checks keep repeated calls from adding duplicates; the inner maps and lists
     * created here are kept after they empty.
     */
    public void indexMarker(SymbolMarkerImpl marker) {
        if (TextUtils.isEmpty(marker.getBuildingId()) && TextUtils.isEmpty(marker.getFloor())) {
            if (!unlocatedMarkers.contains(marker)) {
                unlocatedMarkers.add(marker);
            }
        } else if (!TextUtils.isEmpty(marker.getBuildingId()) && !TextUtils.isEmpty(
            marker.getFloor())) {
            Map<String, List<SymbolMarkerImpl>> floorMarkersByFloor =
                floorMarkersByBuilding.get(marker.getBuildingId());
            if (floorMarkersByFloor == null) {
                floorMarkersByFloor = new ConcurrentHashMap<>();
                floorMarkersByBuilding.put(marker.getBuildingId(), floorMarkersByFloor);
            }
            List<SymbolMarkerImpl> markers = floorMarkersByFloor.get(marker.getFloor());
            if (markers == null) {
                markers = new CopyOnWriteArrayList<>();
                floorMarkersByFloor.put(marker.getFloor(), markers);
            }
            if (!markers.contains(marker)) {
                markers.add(marker);
            }
            if (!floorMarkers.contains(marker)) {
                floorMarkers.add(marker);
            }
        }
    }

    /**
     * Markers are added in order, so an invalid option throws after the earlier ones have already
     * been added and drawn.
     */
    public List<SymbolMarker> addMarkers(List<SymbolMarkerOptions> options) {
        List<SymbolMarker> markers = new ArrayList<>();
        for (SymbolMarkerOptions option : options) {
            markers.add(addMarker(option));
        }
        return markers;
    }

    /**
     * Floor markers always have a building id because indexMarker requires one, so equals here
     * does not need a null check.
     */
    private void deleteSymbolsOutsideBuilding(IndoorBuilding indoorBuilding) {
        for (SymbolMarkerImpl marker : floorMarkers) {
            if (marker.getOriginal() != null &&
                !marker.getBuildingId().equals(indoorBuilding.getBuildingId())) {
                Symbol original = marker.getOriginal();
                symbolManager.delete(original);
                marker.setOriginal(null);
            }
        }
    }

    private void registerMarker(
        SymbolMarkerImpl marker) {
        markers.add(marker);
        modelById.put(marker.getId(), marker);
        // The position is copied into a new LatLng that serves as the map key.
        LatLng point = new LatLng(marker.getPosition());
        markersByLatLng.put(point, marker);
        indexMarker(marker);
    }

    public void removeClickListener(BramerelMap.OnSymbolMarkerClickListener listener) {
        symbolMarkerClickListeners.remove(listener);
    }

    public Map<String, SymbolMarker> getSymbolMarkers() {
        return markerById;
    }

    /**
     * When the style is not loaded, the image is not added, but its name is still returned.
     */
    public String addIconImage(Integer resourceId) {
        if (mapboxMap.getStyle() != null) {
            mapboxMap.getStyle().addImage(resourceId.toString(), ContextCompat
                .getDrawable(BramerelMapContext.getContext(), resourceId));
        }

        return resourceId.toString();
    }

    public void addClickListener2(BramerelMap.OnSymbolMarkerClickListener listener) {
        symbolMarkerClickListeners.add(listener);
    }

    /**
     * Null entries in the list are skipped.
     */
    public void notifyMarkerClick(SymbolMarker marker) {
        for (BramerelMap.OnSymbolMarkerClickListener symbolMarkerClickListener : symbolMarkerClickListeners) {
            if (symbolMarkerClickListener != null) {
                symbolMarkerClickListener.onSymbolMarkerClick(marker);
            }
        }
    }

    /**
     * Sends a changed Symbol back to the SymbolManager so the map shows the change.
     */
    public void updateSymbol(Symbol symbol) {
        symbolManager.update(symbol);
    }

    /**
     * Returns the live map, so changes made by the caller change this manager's index as well.
     */
    public Map<LatLng, SymbolMarkerImpl> getMarkersByLatLng() {
        return markersByLatLng;
    }
}
