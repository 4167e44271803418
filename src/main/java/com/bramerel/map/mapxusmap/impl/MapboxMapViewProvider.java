/*
 * Wraps an Android MapView in the MapViewProvider contract: it waits for the Mapbox map, loads the
 * chosen style, and builds the indoor building, floor selector, click and label-language helpers
 * around it. The constructor calls init, which changes the font options and then, once the map is
 * ready, runs reloadStyle, stores the map and builds the helpers in setupMap. The MapOptions
 * object in styleManager is the shared record of style URL, map type and level. Two listener
 * objects carry building, floor and click events between the selector layout, the layer renderer
 * and the public listener registries. Ready callbacks receive the BramerelMapImpl as the map.
 */
package com.bramerel.map.mapxusmap.impl;

import android.content.Context;
import android.text.TextUtils;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.MapboxMapOptions;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.maps.UiSettings;
import com.bramerel.map.mapxusmap.BuildingRef;
import com.bramerel.map.mapxusmap.BuildingSelector;
import com.bramerel.map.mapxusmap.LabelLanguageController;
import com.bramerel.map.mapxusmap.CacheVersionManager;
import com.bramerel.map.mapxusmap.FloorSelectorView2;
import com.bramerel.map.mapxusmap.IndoorChangeListeners;
import com.bramerel.map.mapxusmap.IndoorLayerRenderer;
import com.bramerel.map.mapxusmap.IndoorSelectionListener;
import com.bramerel.map.mapxusmap.IndoorSelectorLayout;
import com.bramerel.map.mapxusmap.LogoView;
import com.bramerel.map.mapxusmap.MapClickDispatcher;
import com.bramerel.map.mapxusmap.MapOptions;
import com.bramerel.map.mapxusmap.BramerelMapController;
import com.bramerel.map.mapxusmap.BramerelMapImpl;
import com.bramerel.map.mapxusmap.BramerelUiSettings2;
import com.bramerel.map.mapxusmap.R;
import com.bramerel.map.mapxusmap.SelectedBuilding;
import com.bramerel.map.mapxusmap.StyleConfigManager;
import com.bramerel.map.mapxusmap.api.map.MapViewProvider;
import com.bramerel.map.mapxusmap.api.map.interfaces.IBramerelMap;
import com.bramerel.map.mapxusmap.api.map.interfaces.OnImplementBramerelMapReadyCallback;
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding;
import com.bramerel.map.mapxusmap.api.map.model.LatLng;
import com.bramerel.map.mapxusmap.api.map.model.BramerelMapOptions;
import com.bramerel.map.mapxusmap.api.map.model.Poi;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class MapboxMapViewProvider extends MapViewProvider {

  private static final String TAG = "MapboxMapViewProvider";
  /**
   * Zoom level below which onZoomChanged clears the selected building. It is static and not final,
   * so all instances share one value.
   */
  private static double defaultZoom = 14.0;
  private MapView mapView;
  private Context context;
  private MapboxMap mapboxMap;

  private BramerelMapOptions mapOptions;
  /**
   * Holds the building shown indoors plus its current level name, and is null when none is
   * selected. The floor listener writes it, and style loads read it to reapply the level filter.
   */
  private BuildingRef currentBuilding = null;
  /**
   * Copy-on-write lets callbacks be added while notifyBramerelMapReady iterates. Ready callbacks
   * fire only on the first finished style load, so one added later is never called.
   */
  private CopyOnWriteArrayList<OnImplementBramerelMapReadyCallback> readyCallbacks =
      new CopyOnWriteArrayList<>();

  private IndoorChangeListeners buildingDataHandler = new IndoorChangeListeners();
  private IndoorSelectorLayout indoorStyleManager;
  private IndoorLayerRenderer markerManager;
  private MapClickDispatcher mapClickHandler = new MapClickDispatcher();
  private BramerelMapImpl indoorManager;
  private LabelLanguageController buildingSwitcher;
  private MapOptions styleManager = new MapOptions();
  private SelectedBuilding buildingStateHolder = new SelectedBuilding();
  /**
   * Guards the one-time ready work in the style-finished listener. setupMap resets it to false.
   */
  private AtomicBoolean styleLoaded = new AtomicBoolean(false);

  /**
   * Receives selection events from the indoor selector layout (it is handed to
   * indoorStyleManager.attach). It keeps currentBuilding, the layer filter and the shared state in
   * step.
   */
  private IndoorSelectionListener floorChangeListener =
      new IndoorSelectionListener() {
        @Override
        public void onFloorSelected(int floorIndex, int floorCountOrIndex) {
          // With no building or no floor names, buildingStateHolder.setBuildingId is called with
          // null and nothing else changes.
          if (currentBuilding == null || currentBuilding.getBuilding().getFloorNames() == null) {
            buildingStateHolder.setBuildingId((String) null);
          } else {
            String[] floors = currentBuilding.getBuilding().getFloorNames();
            // The second argument is used as an index into the floor names, and out-of-range
            // values return early. For example, 3 with floors {B1, G, L1} leaves everything
            // unchanged.
            if (floorCountOrIndex >= floors.length) {
              return;
            }
            String floorName = floors[floorCountOrIndex];
            // Filters the indoor layers to this building and to the level id mapped from the floor
            // name. The name is then stored in the building ref, styleManager and the state holder
            // before listeners are told of the change.
            markerManager.applyLevelFilter(
                currentBuilding.getBuilding().getBuildingId(),
                currentBuilding.getBuilding().getFloorNameIdMap().get(floorName));
            currentBuilding.setLevelId(floorName);

            styleManager.setLevelId(floorName);
            buildingStateHolder.setBuildingId(floorName);
            buildingDataHandler.notifyFloorChange(currentBuilding.getBuilding(), floorName);
          }
        }

        @Override
        public void onBuildingSelected(IndoorBuilding building) {}

        @Override
        public void onBuildingUpdated(IndoorBuilding building) {
          // A null building clears currentBuilding, so the floor handler and later style loads
          // skip the level filter.
          if (building == null) {
            currentBuilding = null;
          } else {
            currentBuilding = new BuildingRef(building);
          }
          buildingStateHolder.setBuilding(building);
          buildingDataHandler.notifyBuildingChange(building);
        }

        @Override
        public void onCentralBuildingCollectionChange(Collection<IndoorBuilding> buildings) {
          buildingDataHandler.notifyCentralBuildingCollectionChange(buildings);
        }
      };

  private BramerelUiSettings2 floorSelector;
  private BuildingSelector overlayManager;
  /**
   * Receives map events from BuildingSelector. Building picks and central collections go to the
   * selector layout, while clicks, long clicks and POI clicks go to mapClickHandler.
   */
  private BuildingSelector.IndoorMapListener mapEventListener =
      new BuildingSelector.IndoorMapListener() {
        @Override
        public void onBuildingSelected(IndoorBuilding building) {
          indoorStyleManager.setBuilding(building);
        }

        @Override
        public void onMapLongClick(
            LatLng position, String floorName, String buildingId, String levelId) {
          // The notify methods take buildingId before floorName, the reverse of this callback's
          // parameter order, and onMapClick makes the same swap.
          mapClickHandler.notifyMapLongClick(position, buildingId, floorName, levelId);
        }

        @Override
        public void onMapClick(
            LatLng position, String floorName, String buildingId, String levelId) {

          mapClickHandler.notifyMapClick(position, buildingId, floorName, levelId);
        }

        @Override
        public void onCentralBuildingCollectionChange(Collection<IndoorBuilding> buildings) {
          indoorStyleManager.setCentralBuildings(buildings);
        }

        @Override
        public void onZoomChanged(double zoomLevel) {
          // Zooming below defaultZoom while a building is selected deselects it. For example, zoom
          // 13.5 < 14.0 with a building clears the layout's building. Zooming back in never
          // reselects it here.
          if (zoomLevel < defaultZoom && currentBuilding != null) {
            indoorStyleManager.setBuilding(null);
          }
        }

        @Override
        public void onIndoorPoiClick(Poi poi) {
          mapClickHandler.notifyIndoorPoiClick(poi);
        }
      };

  /**
   * init runs inside the constructor, so mapView must already be non-null. This constructor uses
   * default BramerelMapOptions.
   */
  public MapboxMapViewProvider(Context context, MapView mapView) {
    this.mapView = mapView;
    this.context = context;
    mapOptions = new BramerelMapOptions();
    init();
  }

  public MapboxMapViewProvider(
      Context context, MapView mapView, BramerelMapOptions bramerelMapOptions) {
    this.mapOptions = bramerelMapOptions;
    this.mapView = mapView;
    this.context = context;
    init();
  }

  /**
   * The callback is only queued here. It is called later from the style-finished listener.
   */
  @Override
  public void getImplMapAsync(OnImplementBramerelMapReadyCallback callback) {
    addMapReadyCallback(callback);
  }

  @Override
  public Integer getStyle() {
    return styleManager.getMapType();
  }

  /**
   * Used alone when the view has no local ideograph font family, otherwise appended after the
   * existing one.
   */
  private static final String fontFamilyFallback = "Arial Unicode MS,Open Sans";

  @Override
  public void init() {
    applyLocalIdeographFont(mapView);
    mapView.getMapAsync(
        new OnMapReadyCallback() {
          @Override
          public void onMapReady(MapboxMap mapboxMap) {
            reloadStyle();
            // setupMap reads this.mapboxMap, so the map must be stored before setupMap runs.
            setMapboxMap(mapboxMap);
            setupMap();
          }
        });
  }

  @Override
  public void onDestroy() {
    mapView.onDestroy();
  }

  @Override
  public void setBuildingAutoSwitch(boolean enabled) {
    // overlayManager, like buildingSwitcher, is created in setupMap. These setters can only be
    // used after the map is ready.
    overlayManager.setAutoSelect(enabled);
  }

  @Override
  public void setBuildingGestureSwitch(boolean enabled) {
    overlayManager.setClickEnabled(enabled);
  }

  @Override
  public void setCustomStyle(String style) {
    if (mapView != null) {
      // Joins two string resources with the style path. For example, prefix P, suffix S and style
      // x give PSbrm/api/v3/style/x. The result is stored in styleManager so reloadStyle can reuse
      // it.
      String url =
          String.format(
              "%s%s%s",
              context.getString(R.string.digtal_map_base_url_prefix),
              context.getString(R.string.digtal_map_base_url_suffix),
              "brm/api/v3/style/" + style);
      styleManager.setStyleName(url);
      loadStyleUrl(url);
    }
  }

  @Override
  public void setLanguage(String language) {
    buildingSwitcher.applyLanguage(language);
  }

  @Override
  public void setStyle(Integer style) {
    // The map type is stored even without a view, so reloadStyle can apply it later. applyStyleId
    // also stores the resolved URL, which reloadStyle prefers.
    styleManager.setMapType(style);
    if (mapView != null) {
      applyStyleId(style);
    }
  }

  /**
   * Builds the helpers around the ready map, and the order matters because later ones take earlier
   * ones. BramerelMapImpl needs the floor selector and layout, BramerelMapController needs
   * indoorManager and markerManager, and BuildingSelector needs indoorManager's symbol marker
   * manager.
   */
  private void setupMap() {
    CacheVersionManager cacheVersionManager = new CacheVersionManager(context);
    cacheVersionManager.checkCacheVersion();

    // Cleared here so the next finished style load runs the one-time ready work.
    this.styleLoaded.set(false);

    UiSettings mapboxUiSettings = mapboxMap.getUiSettings();
    // The Mapbox attribution and logo are switched off, and a LogoView is added to the map view
    // instead.
    mapboxUiSettings.setAttributionEnabled(false);
    mapboxUiSettings.setLogoEnabled(false);
    LogoView logoView = new LogoView(context);
    logoView.addToParent(mapView);

    indoorStyleManager = new IndoorSelectorLayout(context);

    floorSelector =
        new BramerelUiSettings2(mapboxMap.getUiSettings(), mapView, indoorStyleManager, logoView);
    floorSelector.setBramerelFloorSelector(new FloorSelectorView2(context));
    indoorStyleManager.attach(styleManager, mapView, floorChangeListener);

    indoorManager =
        new BramerelMapImpl(
            mapboxMap,
            mapView,
            floorSelector,
            this,
            indoorStyleManager,
            styleManager,
            buildingStateHolder,
            buildingDataHandler,
            mapClickHandler);
    markerManager = new IndoorLayerRenderer(mapboxMap, styleManager, context);

    BramerelMapController mapController =
        new BramerelMapController(context, mapView, mapboxMap, indoorManager, this, markerManager);
    mapController.applyOptions(mapOptions);
    overlayManager =
        new BuildingSelector(
            mapView,
            mapboxMap,
            styleManager,
            mapEventListener,
            indoorManager.getSymbolMarkerManager());
    overlayManager.registerListeners();
    buildingSwitcher = new LabelLanguageController(mapboxMap);
    mapView.addOnDidFinishLoadingStyleListener(
        new MapView.OnDidFinishLoadingStyleListener() {

          @Override
          public void onDidFinishLoadingStyle() {
            // Runs on the first finished load only. It indexes layers, applies the configured
            // label language and fires the ready callbacks.
            if (!MapboxMapViewProvider.this.styleLoaded.get()) {
              MapboxMapViewProvider.this.styleLoaded.set(true);
              markerManager.indexLayers();
              buildingSwitcher.applyLanguage(mapOptions.getLanguage());
              MapboxMapViewProvider.this.notifyBramerelMapReady(indoorManager);
            }
            // When the loaded style's URI differs from the stored style name, it redoes the
            // loadStyleUrl callback's work. That means re-indexing layers, setting composite
            // hiding from the location flag and reapplying the current level filter.
            if (mapboxMap.getStyle() != null
                && !mapboxMap.getStyle().getUri().equals(styleManager.getStyleName())) {
              markerManager.indexLayers();
              if (markerManager != null) {
                markerManager.setCompositeHidden(styleManager.isLocationEnabled());
              }
              if (currentBuilding != null) {
                markerManager.applyLevelFilter(
                    currentBuilding.getBuilding().getBuildingId(),
                    currentBuilding
                        .getBuilding()
                        .getFloorNameIdMap()
                        .get(currentBuilding.getLevelId()));
              }
            }
          }
        });
  }

  private void reloadStyle() {
    // A stored style name takes precedence over the map type. With neither set, nothing is loaded.
    if (!TextUtils.isEmpty(styleManager.getStyleName())) {
      loadStyleUrl(styleManager.getStyleName());
    } else if (styleManager.getMapType() != null) {
      applyStyleId(styleManager.getMapType());
    }
  }

  // Appends the fallback fonts to the map view's local ideograph font family via reflection.
  private void applyLocalIdeographFont(MapView mapView) {
    // The options are read from the view's private mapboxMapOptions field. If that field is
    // missing or inaccessible, the exception is ignored and the fonts stay as they were.
    Class<?> mapViewClass = mapView.getClass();
    try {
      Field f = mapViewClass.getDeclaredField("mapboxMapOptions");
      f.setAccessible(true);
      MapboxMapOptions options = (MapboxMapOptions) f.get(mapView);
      String family = options.getLocalIdeographFontFamily();
      if (TextUtils.isEmpty(family)) {
        options.localIdeographFontFamily(fontFamilyFallback);
      } else {
        // For example, an existing family Foo becomes Foo,Arial Unicode MS,Open Sans.
        options.localIdeographFontFamily(family.concat(",").concat(fontFamilyFallback));
      }
    } catch (NoSuchFieldException | IllegalAccessException ignore) {
    }
  }

  private MapboxMap setMapboxMap(MapboxMap mapboxMap) {
    return this.mapboxMap = mapboxMap;
  }

  public void addMapReadyCallback(OnImplementBramerelMapReadyCallback callback) {
    readyCallbacks.add(callback);
  }

  private void notifyBramerelMapReady(IBramerelMap map) {
    for (OnImplementBramerelMapReadyCallback callback : readyCallbacks) {
      // Null entries in the list are skipped rather than called.
      if (callback != null) {
        callback.onBramerelMapReady(map);
      }
    }
  }

  private void applyStyleId(Integer style) {
    // Resolves the numeric style to a URL through the shared StyleConfigManager. The URL is stored
    // as the style name, so reloadStyle and the style-finished listener compare against the URL,
    // not the number.
    String url = StyleConfigManager.getInstance().getStyleUrl(style);
    styleManager.setStyleName(url);
    loadStyleUrl(url);
  }

  private void loadStyleUrl(String url) {
    // Nothing is loaded while mapboxMap is null. Once the style loads, the callback re-indexes
    // layers, sets composite hiding from isLocationEnabled and reapplies the current building's
    // level filter.
    if (mapboxMap != null) {
      mapboxMap.setStyle(
          url,
          new Style.OnStyleLoaded() {
            @Override
            public void onStyleLoaded(Style style) {

              markerManager.indexLayers();
              if (markerManager != null) {
                markerManager.setCompositeHidden(styleManager.isLocationEnabled());
              }
              if (currentBuilding != null) {
                markerManager.applyLevelFilter(
                    currentBuilding.getBuilding().getBuildingId(),
                    currentBuilding
                        .getBuilding()
                        .getFloorNameIdMap()
                        .get(currentBuilding.getLevelId()));
              }
            }
          });
    }
  }

  public void setPoiMarkersEnabled(boolean enabled) {

    // The flag goes straight to setCompositeHidden, the same call the style callbacks drive from
    // isLocationEnabled. markerManager exists only after setupMap has run.
    markerManager.setCompositeHidden(enabled);
  }
}
