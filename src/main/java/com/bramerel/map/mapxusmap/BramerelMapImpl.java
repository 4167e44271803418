/*
 * Implements the indoor map interface as a facade over a Mapbox map and its view. The constructor
 * receives the map, the view, the UI settings, the building switcher, the indoor and camera state,
 * and two listener registries, and it builds its own marker and symbol-marker managers. Most
 * public methods forward to one of these: listener calls go to buildingListeners or mapListeners,
 * marker calls to the managers, and building and floor switches to the switcher. Camera, floor and
 * building reads combine Mapbox camera data with the shared indoor and camera state objects. The
 * location plugin is created lazily by setLocationProvider, and follow mode, pause and resume do
 * nothing until that has happened.
 */
package com.bramerel.map.mapxusmap;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.bramerel.map.mapxusmap.api.map.BramerelMap;
import com.bramerel.map.mapxusmap.api.map.interfaces.IBramerelMap;
import com.bramerel.map.mapxusmap.api.map.interfaces.IUiSettings;
import com.bramerel.map.mapxusmap.api.map.model.CameraPosition;
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding;
import com.bramerel.map.mapxusmap.api.map.model.BramerelMarkerOptions;
import com.bramerel.map.mapxusmap.api.map.model.SymbolMarkerOptions;
import com.bramerel.map.mapxusmap.api.map.model.overlay.BramerelMarker;
import com.bramerel.map.mapxusmap.api.map.model.overlay.SymbolMarker;
import com.bramerel.map.mapxusmap.impl.MapboxMapViewProvider;
import com.bramerel.map.mapxusmap.location.LocationLayerPlugin;
import com.bramerel.map.mapxusmap.positioning.IndoorLocationProvider;

import java.util.List;
import java.util.Map;

public class BramerelMapImpl implements IBramerelMap {

  private MapboxMap mapboxMap;
  private MapView mapView;
  private BramerelUiSettings2 uiSettings;
  private MapboxMapViewProvider mapViewProvider;
  private IndoorSelectorLayout buildingSwitcher;
  /**
   * Read for the current floor id, the current building and the hidden-outdoor flag.
   */
  private MapOptions indoorState;
  /**
   * Supplies the floor and selected building that getCameraPosition adds to the Mapbox camera
   * values.
   */
  private SelectedBuilding cameraState;

  private IndoorChangeListeners buildingListeners;
  private MapClickDispatcher mapListeners;

  /**
   * Null until setLocationProvider receives a non-null provider, and every use checks for null
   * first.
   */
  private LocationLayerPlugin locationPlugin;
  private MarkerManager markerManager;
  private SymbolMarkerManager symbolMarkerManager;

  public BramerelMapImpl(MapboxMap mapboxMap, MapView mapView, BramerelUiSettings2 uiSettings,
                          MapboxMapViewProvider mapViewProvider, IndoorSelectorLayout buildingSwitcher, MapOptions indoorState,
                          SelectedBuilding cameraState, IndoorChangeListeners buildingListeners, MapClickDispatcher mapListeners) {
    this.mapboxMap = mapboxMap;
    this.mapView = mapView;
    this.uiSettings = uiSettings;
    this.mapViewProvider = mapViewProvider;
    this.buildingSwitcher = buildingSwitcher;
    this.indoorState = indoorState;
    this.cameraState = cameraState;
    this.buildingListeners = buildingListeners;
    this.mapListeners = mapListeners;
    // The managers are built here rather than passed in, and they must exist before
    // registerListeners runs, or null would be registered as a listener.
    this.markerManager = new MarkerManager(mapboxMap);
    this.symbolMarkerManager = new SymbolMarkerManager(mapboxMap, mapView);
    registerListeners();
  }

  private void registerListeners() {
    // Each manager is registered for both building and floor changes, so buildingListeners reaches
    // it when either one changes.
    addOnBuildingChangeListener(markerManager);
    addOnBuildingChangeListener(symbolMarkerManager);
    addOnFloorChangeListener(markerManager);
    addOnFloorChangeListener(symbolMarkerManager);
  }

  public MapboxMap getMapboxMap() {
    return mapboxMap;
  }

  /**
   * Only the field is replaced; the marker managers built in the constructor are not rebuilt with
   * the new map.
   */
  public void setMapboxMap(MapboxMap mapboxMap) {
    this.mapboxMap = mapboxMap;
  }

  public void setUiSettings(BramerelUiSettings2 uiSettings) {
    this.uiSettings = uiSettings;
  }

  @Override
  public BramerelMarker addMarker(BramerelMarkerOptions options) {
    return markerManager.addMarker(options);
  }

  @Override
  public List<BramerelMarker> addMarkers(List<BramerelMarkerOptions> options) {
    return markerManager.addMarkers(options);
  }

  @Override
  public void addOnBuildingChangeListener(BramerelMap.OnBuildingChangeListener listener) {
    buildingListeners.addBuildingListener(listener);
  }

  @Override
  public void addOnCentralBuildingCollectionChangeListener(
      BramerelMap.OnCentralBuildingCollectionChangeListener listener) {
    buildingListeners.addCentralListener(listener);
  }

  @Override
  public void addOnFloorChangeListener(BramerelMap.OnFloorChangeListener listener) {
    buildingListeners.addFloorListener(listener);
  }

  @Override
  public void addOnIndoorPoiClickListener(BramerelMap.OnIndoorPoiClickListener listener) {
    mapListeners.addIndoorPoiClickListener(listener);
  }

  @Override
  public void addOnMapClickListener(BramerelMap.OnMapClickListener listener) {
    mapListeners.addMapClickListener(listener);
  }

  @Override
  public void addOnMapLongClickListener(BramerelMap.OnMapLongClickListener listener) {
    mapListeners.addMapLongClickListener(listener);
  }

  @Override
  public void addOnSymbolMarkerClickListener(BramerelMap.OnSymbolMarkerClickListener listener) {
    symbolMarkerManager.addClickListener2(listener);
  }

  @Override
  public SymbolMarker addSymbolMarker(SymbolMarkerOptions options) {
    return symbolMarkerManager.addMarker(options);
  }

  @Override
  public List<SymbolMarker> addSymbolMarkers(List<SymbolMarkerOptions> options) {
    return symbolMarkerManager.addMarkers(options);
  }

  public SymbolMarkerManager getSymbolMarkerManager() {
    return symbolMarkerManager;
  }

  @Override
  public CameraPosition getCameraPosition() {
    // Converts the Mapbox camera into this API's CameraPosition, copying bearing, tilt and zoom,
    // converting the target coordinate, and adding the floor and building id from cameraState.
    com.mapbox.mapboxsdk.camera.CameraPosition position = mapboxMap.getCameraPosition();
    // The building id falls back to an empty string when no building is selected, so this path
    // never hands null to the builder.
    return new CameraPosition.Builder().bearing(position.bearing)
        .target(CoordinateConverter.toBramerelLatLng(position.target)).tilt(position.tilt).zoom(position.zoom)
        .floor(cameraState.getFloor())
        .buildingId(cameraState.getBuilding() == null ? "" : cameraState.getBuilding().getBuildingId()).build();
  }

  @Override
  public String getCurrentFloor() {
    return indoorState.getLevelId();
  }

  @Override
  public IndoorBuilding getCurrentIndoorBuilding() {
    return indoorState.getBuilding();
  }

  @Override
  public int getFollowUserMode() {
    // Returns 0 until a location provider has been set.
    return locationPlugin == null ? 0 : locationPlugin.getFollowUserMode();
  }

  @Override
  public Map<String, SymbolMarker> getSymbolMarkersMap() {
    return symbolMarkerManager.getSymbolMarkers();
  }

  @Override
  public IUiSettings getUiSettings() {
    return uiSettings;
  }

  @Override
  public boolean isHiddenOutdoor() {
    return indoorState.isLocationEnabled();
  }

  @Override
  public void onDestroy() {
  }

  @Override
  public void onPause() {
    // Stops the plugin only while its location layer is enabled, and onResume mirrors this with
    // start.
    if (locationPlugin != null && locationPlugin.isLocationLayerEnabled()) {
      locationPlugin.onStop();
    }
  }

  @Override
  public void onResume() {
    if (locationPlugin != null && locationPlugin.isLocationLayerEnabled()) {
      locationPlugin.onStart();
    }
  }

  @Override
  public void removeMarker(BramerelMarker marker) {
    markerManager.removeMarker(marker);
  }

  @Override
  public void removeMarkers() {
    markerManager.clearMarkers();
  }

  @Override
  public void removeOnBuildingChangeListener(BramerelMap.OnBuildingChangeListener listener) {
    buildingListeners.removeBuildingListener(listener);
  }

  @Override
  public void removeOnCentralBuildingCollectionChangeListener(
      BramerelMap.OnCentralBuildingCollectionChangeListener listener) {
    buildingListeners.removeCentralListener(listener);
  }

  @Override
  public void removeOnFloorChangeListener(BramerelMap.OnFloorChangeListener listener) {
    buildingListeners.removeFloorListener(listener);
  }

  @Override
  public void removeOnIndoorPoiClickListener(BramerelMap.OnIndoorPoiClickListener listener) {
    mapListeners.removeIndoorPoiClickListener(listener);
  }

  @Override
  public void removeOnMapClickListener(BramerelMap.OnMapClickListener listener) {
    mapListeners.removeMapClickListener(listener);
  }

  @Override
  public void removeOnMapLongClickListener(BramerelMap.OnMapLongClickListener listener) {
    mapListeners.removeMapLongClickListener(listener);
  }

  @Override
  public void removeOnSymbolMarkerClickListener(BramerelMap.OnSymbolMarkerClickListener listener) {
    symbolMarkerManager.removeClickListener(listener);
  }

  @Override
  public void removeSymbolMarker(SymbolMarker marker) {
    symbolMarkerManager.removeMarkerByMarker(marker);
  }

  @Override
  public void removeSymbolMarkers() {
    symbolMarkerManager.clearMarkers();
  }

  @Override
  public void setFollowUserMode(int mode) {
    // Ignored before setLocationProvider creates the plugin, and the mode is not stored for later.
    if (locationPlugin != null) {
      locationPlugin.setFollowUserMode(mode);
    }
  }

  @Override
  public void setHiddenOutdoor(boolean hidden) {
    mapViewProvider.setPoiMarkersEnabled(hidden);
  }

  @Override
  public void setLocationProvider(IndoorLocationProvider positioning) {
    // A null provider is ignored and leaves any current plugin and engine as they are.
    if (positioning == null) {
      return;
    }

    final IndoorLocationHelper helper = new IndoorLocationHelper(positioning);
    // A later provider reuses the existing plugin by swapping in the new engine and reactivating
    // it, instead of building a second plugin.
    if (locationPlugin != null) {
      locationPlugin.setLocationEngine(helper);
      locationPlugin.activateLocationEngine();
    } else {
      locationPlugin = new LocationLayerPlugin(mapView, mapboxMap, this,
          mapViewProvider, helper);
    }
    // Runs on both paths, so the layer is enabled after any non-null provider.
    locationPlugin.setLocationLayerEnabled(true);
  }

  @Override
  public void switchBuilding(String buildingId) {
    // Both switch methods do nothing when no building switcher was passed in.
    if (buildingSwitcher != null) {
      buildingSwitcher.selectBuildingById(buildingId);
    }
  }

  @Override
  public void switchFloor(String floor) {
    if (buildingSwitcher != null) {
      buildingSwitcher.setFloorName(floor);
    }
  }

}
