/*
 * Draws a walking route from a route response onto the map and keeps its look in step with the
 * indoor floor being shown. addDefaultImage must run first because it creates the layerHelper that
 * addToMap uses. addToMap then applies any resource set by changeDefaultLayerRes, adds sources and
 * layers, and groups the first path's indoor points by building-floor key. It registers the
 * building and floor listeners once and then starts the route on the start point's floor. Every
 * floor change, whether from initRoute or from the floor listener, goes through filterRoute, which
 * dims off-floor parts, optionally zooms to that floor's points, and fires the one-shot added
 * callback.
 */
package com.bramerel.map.mapxusmap.overlay.route;

import android.content.Context;
import android.text.TextUtils;

import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.bramerel.map.mapxusmap.api.map.BramerelMap;
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding;
import com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng;
import com.bramerel.map.mapxusmap.api.services.model.planning.InstructionDto;
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningPoint;
import com.bramerel.map.mapxusmap.api.services.model.planning.RouteResponseDto;
import com.bramerel.map.mapxusmap.overlay.model.WalkRouteResource;
import com.bramerel.map.mapxusmap.overlay.utils.DataSourceHelper;
import com.bramerel.map.mapxusmap.overlay.utils.FeatureUtils;
import com.bramerel.map.mapxusmap.overlay.utils.LayerHelper;
import com.bramerel.map.mapxusmap.overlay.utils.WalkRouteOverlayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * RouteOverlay showing the route in the building
 */
public class WalkRouteOverlay extends RouteOverlay {

    private DataSourceHelper dataSourceHelper;
    private LayerHelper layerHelper;

    /**
     * Key is FeatureUtils.getBuildingIdFloor, for example "b1-L2", and the value holds that
     * floor's points in path order; initData fills it and zoomToSpan reads it.
     */
    private Map<String, List<LatLng>> floorLatLngMap = new HashMap<>();

    /**
     * Index into the first path's instructions; selectInstruction sets it, while initRoute and
     * each completed floor filter reset it.
     */
    private int currentIndex = -1; // -1表示没有选中
    private WalkRouteResource walkRouteResource;
    private OnOverlayAddedListener mOnOverlayAddedListener;
    /**
     * listenersAdded keeps a repeated addToMap from registering the map listeners twice; onMap
     * makes those listeners do nothing after removeFromMap.
     */
    private boolean listenersAdded = false;
    private boolean onMap = false;


    public WalkRouteOverlay(Context context, MapboxMap mapboxMap, BramerelMap bramerelMap,
                            RouteResponseDto routeResponseDto,
                            RoutePlanningPoint startPoint, RoutePlanningPoint endPoint) {
        // Auto zoom is on by default.
        super(context, mapboxMap, bramerelMap, routeResponseDto, startPoint, endPoint, true);
    }

    public WalkRouteOverlay(Context context, MapboxMap mapboxMap, BramerelMap bramerelMap,
                            RouteResponseDto routeResponseDto, RoutePlanningPoint startPoint,
                            RoutePlanningPoint endPoint, boolean auToZoom) {
        super(context, mapboxMap, bramerelMap, routeResponseDto, startPoint, endPoint, auToZoom);
    }

    @Override
    public void addDefaultImage() {
        if (layerHelper == null) {
            layerHelper = new LayerHelper(mapboxMap, mContext);
        }
        layerHelper.addDefaultImage();
    }

    @Override
    public void addToMap() {
        // The resource is applied before addLayer so that the colours, sizes and dash flags it
        // overrides are read when the layers are built.
        if (walkRouteResource != null) {
            layerHelper.changeDefaultLayerRes(walkRouteResource);
        }
        // Rebuilt on each addToMap from the current response and endpoints; it must exist before
        // addDataSource and removeFromMap.
        dataSourceHelper = new DataSourceHelper(routeResponseDto, mapboxMap, startPoint, endPoint);
        addDataSource();
        addLayer();
        initData();
        // Set before initRoute so that a floor switch made there reaches filterRoute through the
        // floor listener.
        onMap = true;
        initListener();
        initRoute();
    }

    public void addToMap(OnOverlayAddedListener onOverlayAddedListener) {
        mOnOverlayAddedListener = onOverlayAddedListener;
        addToMap();
    }

    public void changeDefaultLayerRes(WalkRouteResource walkRouteResource) {
        this.walkRouteResource = walkRouteResource;
    }

    private void addDataSource() {
        dataSourceHelper.addDataSource();
    }

    private void addLayer() {
        layerHelper.addLayer();
    }

    /**
     * Handles three cases. If the start floor is set and the map shows another floor, switchFloor
     * is called and the floor listener filters. If the start floor is set and the current floor is
     * null or equal, the route is filtered directly. If the start has no floor, the camera centres
     * on it at the current zoom and then filters on the end point's building and floor.
     */
    public void initRoute() {
        currentIndex = -1;
        if (!TextUtils.isEmpty(startPoint.getFloor())) {
            if (bramerelMap.getCurrentFloor() != null && !bramerelMap.getCurrentFloor().equals(startPoint.getFloor())) {
                bramerelMap.switchFloor(startPoint.getFloor());
            } else {
                filterRoute(startPoint.getBuildingId(), startPoint.getFloor());
            }
        } else {
            mapboxMap.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                            new LatLng(startPoint.getLat(), startPoint.getLon()),
                            mapboxMap.getCameraPosition().zoom),
                    new MapboxMap.CancelableCallback() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onFinish() {
                            notifyCallBackAndUpdateSeleteLine();
                            filterRoute(endPoint.getBuildingId(), endPoint.getFloor());
                        }
                    });
        }
    }


    private void filterRoute(String buildingId, String floor) {
        // Moves the camera to its own current target and zoom, so the view does not change, and
        // the styling runs in onFinish.
        mapboxMap.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                        mapboxMap.getCameraPosition().target,
                        mapboxMap.getCameraPosition().zoom
                ), new MapboxMap.CancelableCallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onFinish() {
                        layerHelper.changeLayerOpacity(buildingId, floor);
                        if (isAutoZoom) {
                            WalkRouteOverlayUtils.zoomToSpan(floorLatLngMap, buildingId, floor, mapboxMap);

                        }
                        // Runs after the opacity change so the selected-line restyle and the added
                        // callback see the new floor.
                        notifyCallBackAndUpdateSeleteLine();
                    }
                });
    }

    /**
     * 移除自动添加的方法
     * */
    @Override
    public void removeFromMap() {
        // Only the data sources are removed; the layers and listeners stay, and onMap=false makes
        // the listeners no-ops.
        dataSourceHelper.removeFromMap();
        onMap = false;
    }


    private void initData() {
        // Uses only the first path and needs getPaths() to be non-empty. For example, points on
        // (b1,L1), (b1,L1), (b1,L2) give "b1-L1" two entries and "b1-L2" one; null ids group under
        // "-".
        for (IndoorLatLng indoorLatLng : routeResponseDto.getPaths().get(0).getIndoorPoints()) {
            String buildingFloor = FeatureUtils.getBuildingIdFloor(indoorLatLng.getBuildingId(), indoorLatLng.getFloor());
            if (floorLatLngMap.get(buildingFloor) == null) {
                floorLatLngMap.put(buildingFloor, new ArrayList<LatLng>());
            }
            floorLatLngMap.get(buildingFloor).add(new LatLng(indoorLatLng.getLat(), indoorLatLng.getLon()));
        }
    }


    private void initListener() {
        if (listenersAdded) {
            return;
        }
        listenersAdded = true;
        bramerelMap.addOnBuildingChangeListener(new BramerelMap.OnBuildingChangeListener() {
            @Override
            public void onBuildingChange(IndoorBuilding building) {
                // Connector icons may overlap only while a building is selected; a null building
                // turns overlap off.
                if (onMap && mapboxMap.getStyle() != null) {
                    Layer layer = mapboxMap.getStyle().getLayerAs("maphive-route-indoor-connector-layer");
                    // getLayerAs gives null for a missing layer, and the instanceof check also
                    // covers that case.
                    if (layer instanceof SymbolLayer && layer.getId().equals("maphive-route-indoor-connector-layer")) {
                        layer.setProperties(PropertyFactory.iconAllowOverlap(building != null));
                    }
                }
            }
        });

        bramerelMap.addOnFloorChangeListener(new BramerelMap.OnFloorChangeListener() {
            @Override
            public void onFloorChange(IndoorBuilding building, String floor) {
                if (onMap) {
                    // Expects a non-null building, since its id is read directly.
                    filterRoute(building.getBuildingId(), floor);
                }
            }
        });
    }


    /**
     * The added listener fires at most once because it is cleared after the call. A selected
     * instruction's line is restyled once and the selection is then dropped.
     */
    private void notifyCallBackAndUpdateSeleteLine() {
        if (mOnOverlayAddedListener != null) {
            mOnOverlayAddedListener.onOverlayAdded();
            mOnOverlayAddedListener = null;
        }
        if (currentIndex != -1) {
            WalkRouteOverlayUtils.updateSelectLineStyle(getCurrentInstruction(), mapboxMap, currentIndex);
        }
        currentIndex = -1;
    }


    /**
     * The position is not range-checked here; getCurrentInstruction gives null when it is out of
     * range, and that null is passed on.
     */
    public void selectInstruction(int position) {
        currentIndex = position;
        WalkRouteOverlayUtils.selectInstruction(getCurrentInstruction(), currentIndex, bramerelMap, mapboxMap);
    }


    private InstructionDto getCurrentInstruction() {
        // Gives null when nothing is selected or the first path has no instructions; for example,
        // with 3 instructions and index 3 it gives null.
        if (currentIndex != -1
                && routeResponseDto != null
                && routeResponseDto.getPaths() != null
                && routeResponseDto.getPaths().size() > 0
                && routeResponseDto.getPaths().get(0).getInstructions() != null
                && routeResponseDto.getPaths().get(0).getInstructions().size() > 0
                && currentIndex < routeResponseDto.getPaths().get(0).getInstructions().size()) {
            return routeResponseDto.getPaths().get(0).getInstructions().get(currentIndex);
        }
        return null;
    }


}
