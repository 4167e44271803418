/*
 * Applies one set of map options in three steps: it picks a style, optionally starts a detail
 * search for a POI or a building, and registers a one-shot listener for when the style has loaded.
 * The searches answer later through listeners. Those listeners move the camera with the map and
 * pick the floor with the indoor controller. The indoor and style controllers are held from
 * construction, so a search result or style load arriving after applyOptions returns still acts on
 * the same map.
 */
package com.bramerel.map.mapxusmap;

import android.content.Context;

import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.bramerel.map.mapxusmap.api.map.model.BramerelMapOptions;
import com.bramerel.map.mapxusmap.api.services.BuildingSearch;
import com.bramerel.map.mapxusmap.api.services.PoiSearch;
import com.bramerel.map.mapxusmap.api.services.model.DetailSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.LatLng;
import com.bramerel.map.mapxusmap.api.services.model.building.BuildingDetailResult;
import com.bramerel.map.mapxusmap.api.services.model.building.BuildingResult;
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo;
import com.bramerel.map.mapxusmap.api.services.model.building.IndoorBuildingInfo;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiCategoryResult;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiDetailResult;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiInfo;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiOrientationResult;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiResult;
import com.bramerel.map.mapxusmap.impl.MapboxMapViewProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies BramerelMapOptions to a map. It picks the style, optionally centres on a POI or building
 * found by a detail search, and sets outdoor visibility once the style has loaded.
 */
public class BramerelMapController {

    private Context context;
    private MapView mapView;
    private MapboxMap mapboxMap;
    private BramerelMapImpl indoorController;
    private MapboxMapViewProvider mapViewProvider;
    private IndoorLayerRenderer styleController;

    /**
     * Only stores the collaborators. Nothing is registered on the map or view until applyOptions
     * runs.
     */
    public BramerelMapController(Context context, MapView mapView,
                               MapboxMap mapboxMap, BramerelMapImpl indoorController,
                               MapboxMapViewProvider mapViewProvider,
                               IndoorLayerRenderer styleController) {

        this.context = context;
        this.mapView = mapView;
        this.mapboxMap = mapboxMap;
        this.indoorController = indoorController;
        this.mapViewProvider = mapViewProvider;
        this.styleController = styleController;

    }

    /**
     * A null options object does nothing at all: the style is left unchanged, no search starts and
     * no listener is added.
     */
    public void applyOptions(final BramerelMapOptions options) {

        if (options == null) {
            return;
        }

        // The style sources are tried in order: the custom style, then the style in the options,
        // then the configured default, then the fixed style number. The first non-null one wins,
        // so a custom style overrides a plain style given in the same options.
        if (options.getCustomStyle() != null) {
            mapViewProvider.setCustomStyle(options.getCustomStyle());
        } else if (options.getStyle() != null) {
            mapViewProvider.setStyle(options.getStyle());
        } else if (StyleConfigManager.getInstance().getDefaultStyle() != null) {
            mapViewProvider.setStyle(StyleConfigManager.getInstance().getDefaultStyle());
        } else {
            mapViewProvider.setStyle(106);
        }


        // A POI id takes precedence, so when both ids are set only the POI is searched and the
        // building id and floor are ignored. With neither id set, the camera and floor are left as
        // they are.
        if (options.getPoiId() != null) {
            PoiSearch poiSearch = PoiSearch.newInstance();
            // Every POI search shares the one listener field. A building search instead gets a new
            // listener that carries the requested floor.
            poiSearch.setPoiSearchResultListener(poiSearchListener);
            DetailSearchOption detailSearchOption = new DetailSearchOption();
            detailSearchOption.id(options.getPoiId());
            poiSearch.searchPoiDetail(detailSearchOption);
        } else if (options.getBuildingId() != null) {

            BuildingSearch buildingSearch = BuildingSearch.newInstance();
            buildingSearch.setBuildingSearchResultListener(new BuildingDetailListener(options.getFloor()));
            DetailSearchOption detailSearchOption = new DetailSearchOption();
            detailSearchOption.id(options.getBuildingId());
            buildingSearch.searchBuildingDetail(detailSearchOption);
        }

        // The listener removes itself after its first call. The outdoor-hidden setting is
        // therefore applied once per applyOptions call, on the next style load, and is not
        // re-applied on later style changes.
        mapView.addOnDidFinishLoadingStyleListener(new MapView.OnDidFinishLoadingStyleListener() {
            @Override
            public void onDidFinishLoadingStyle() {
                BramerelMapController.this.styleController.setCompositeHidden(options.isHiddenOutdoor());
                BramerelMapController.this.mapView.removeOnDidFinishLoadingStyleListener(this);
            }
        });

    }

    private PoiSearch.PoiSearchResultListener poiSearchListener = new PoiSearch.PoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult poiResult) {

        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
            // A null result or a result without POI info is ignored, so the camera and floor stay
            // unchanged.
            if (poiDetailResult == null) {
                return;
            }
            PoiInfo poiInfo = poiDetailResult.getPoiInfo();
            if (poiInfo == null) {
                return;
            }
            LatLng latLng = poiInfo.getLocation();

            // The camera centres on the POI but keeps the current zoom. The service coordinate is
            // copied field by field into the map library's own LatLng type.
            mapboxMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new com.mapbox.mapboxsdk.geometry.LatLng(latLng.getLat(),latLng.getLon()), mapboxMap.getCameraPosition().zoom));
            indoorController.switchFloor(poiInfo.getFloor());

        }

        @Override
        public void onPoiCategoriesResult(PoiCategoryResult poiCategoryResult) {

        }

        @Override
        public void onGetPoiByOrientationResult(PoiOrientationResult poiOrientationResult) {

        }
    };

    public class BuildingDetailListener implements BuildingSearch.BuildingSearchResultListener {

        /**
         * The floor code requested in the options. It may be null.
         */
        private String floorCode;

        public BuildingDetailListener(String floorCode) {
            this.floorCode = floorCode;
        }

        @Override
        public void onGetBuildingResult(BuildingResult buildingResult) {
        }

        @Override
        public void onGetBuildingDetailResult(BuildingDetailResult buildingDetailResult) {
            if (buildingDetailResult == null) {
                return;
            }
            IndoorBuildingInfo buildingInfo = buildingDetailResult.getIndoorBuildingInfo();
            if (buildingInfo == null) {
                return;
            }
            buildingInfo.getBbox();

            // The camera moves to the building's label centre at the current zoom.
            LatLng latLng = buildingInfo.getLabelCenter();
            mapboxMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new com.mapbox.mapboxsdk.geometry.LatLng(latLng.getLat(),latLng.getLon()), mapboxMap.getCameraPosition().zoom));
            List<String> floorCodes = new ArrayList<>();
            for (FloorInfo floorInfo : buildingInfo.getFloors()) {
                floorCodes.add(floorInfo.getCode());
            }
            // The requested floor is used only if the building lists it. For example, if "L2" is
            // requested and the building has floors L1 and L2, L2 is shown. If "B9" is requested,
            // or no floor is given, the building's ground floor is shown instead.
            if (this.floorCode != null && floorCodes.contains(this.floorCode)) {
                indoorController.switchFloor(floorCode);
            } else {
                indoorController.switchFloor(buildingInfo.getGroundFloor());
            }
        }
    }
}
