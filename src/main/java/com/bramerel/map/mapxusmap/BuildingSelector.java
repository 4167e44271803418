/*
 * Turns Mapbox rendering and camera events into indoor building selection for an
 * IndoorMapListener, and resolves taps into floor, building and POI details. MapView events are
 * debounced through a Handler into performUpdate, which queries rendered features of the building
 * layers, converts them to IndoorBuilding objects, reports the visible set and picks one building;
 * camera idle runs the same update without delay. Clicks and long clicks are turned into screen
 * points and checked against building, level-fill and symbol layers, with poiFound deciding
 * whether a tap is also reported as a plain map click. The MapOptions selection is only read here,
 * and nothing is wired up until registerListeners is called.
 */
package com.bramerel.map.mapxusmap;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding;
import com.bramerel.map.mapxusmap.api.map.model.Poi;
import com.bramerel.map.mapxusmap.api.services.model.Bbox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BuildingSelector {

    private static final String TAG = "g";

    /**
     * Zoom threshold: below it queryBuildings reports no building, and the click listeners skip
     * building selection and POI lookup.
     */
    private static final double MIN_ZOOM = 15.6;
    /**
     * Half-size in pixels of the square searched for POIs around a tap, so the box is 40 by 40
     * pixels.
     */
    private static final int TOUCH_RADIUS = 20;

    private static final String LEVEL_FILL_LAYER = "bramerel-level-fill";
    private static final String REF_BUILDING_KEY = "ref:building";
    private static final String BUILDING_KEY = "building";
    private static final String NAME_KEY = "name";
    private static final String LEVEL_NAMES_KEY = "level_names";
    private static final String LEVEL_IDS_KEY = "level_ids";
    private static final String ORDINALS_KEY = "ordinals";
    /**
     * Delay before a scheduled update runs; a new request within this window cancels the pending
     * one, so bursts of map events collapse into one query.
     */
    private static final long DEBOUNCE_MS = 50L;

    /**
     * Style layers searched for building features, both for the on-screen building set and for the
     * building under a click.
     */
    private static final String[] BUILDING_LAYERS = {"bramerel-building-name", "bramerel-venue-fill", "bramerel-building-line"};

    private MapboxMap mapboxMap;
    private MapView mapView;
    /**
     * Source of the currently selected building and its id; this class reads both but never sets
     * them.
     */
    private MapOptions selection;
    private IndoorMapListener listener;
    /**
     * Building last reported while auto-select is off, used to avoid re-reporting the same
     * selection; the auto-select path clears it on each update.
     */
    private IndoorBuilding currentBuilding;
    private boolean initialized = false;
    /**
     * Buildings found on the last update, compared against the next result so that an unchanged
     * set with a selected building causes no further work.
     */
    private List<IndoorBuilding> candidateBuildings = new ArrayList<>();
    private boolean autoSelect = true;
    private boolean clickEnabled = true;
    private SymbolMarkerManager poiSource;
    /**
     * Set by queryPoiAt when a symbol feature is found under a tap; the click listener reads it to
     * suppress the plain map-click callback.
     */
    private boolean poiFound = false;
    /**
     * Zoom last sent to onZoomChanged; starting at 0 makes the first update report any non-zero
     * zoom.
     */
    private double lastZoom = 0.0;

    /**
     * A long press always reports a long click with floor details first, then, at or above
     * MIN_ZOOM, tries to select the building under the finger; returning false leaves the event
     * unconsumed for other listeners.
     */
    private MapboxMap.OnMapLongClickListener longClickListener = new MapboxMap.OnMapLongClickListener() {
        @Override
        public boolean onMapLongClick(LatLng point) {
            PointF pointF = getMapboxMap(BuildingSelector.this).getProjection().toScreenLocation(point);
            onMapClickAt(BuildingSelector.this, pointF.x, pointF.y, true);
            if (getMapboxMap(BuildingSelector.this).getCameraPosition().zoom >= MIN_ZOOM) {
                onMapLongClickAt(BuildingSelector.this, pointF.x, pointF.y);
            }
            return false;
        }
    };

    /**
     * A tap resets poiFound, then at sufficient zoom selects the building under it and looks for a
     * POI; the plain map-click callback fires only if no POI was found, so a POI tap yields just
     * onIndoorPoiClick, or nothing if it lands on an external marker.
     */
    private MapboxMap.OnMapClickListener clickListener = new MapboxMap.OnMapClickListener() {
        @Override
        public boolean onMapClick(LatLng point) {
            PointF pointF = getMapboxMap(BuildingSelector.this).getProjection().toScreenLocation(point);
            poiFound = false;
            if (getMapboxMap(BuildingSelector.this).getCameraPosition().zoom >= MIN_ZOOM) {
                onMapLongClickAt(BuildingSelector.this, pointF.x, pointF.y);
                onPoiClickAt(BuildingSelector.this, pointF.x, pointF.y, point);
            }

            if (!isPoiFound(BuildingSelector.this)) {
                onMapClickAt(BuildingSelector.this, pointF.x, pointF.y, false);
            }
            return false;
        }
    };

    /**
     * Runs the debounced update when a scheduled message arrives; the destroyed check skips
     * messages that are delivered after the MapView has been destroyed.
     */
    private Handler debounceHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (!getMapView(BuildingSelector.this).isDestroyed()) {
                performUpdate(BuildingSelector.this);
            }
            return true;
        }
    });
    private long lastUpdateTime = 0L;

    /**
     * Message code of the most recently scheduled update; scheduleUpdate removes by this code
     * before incrementing it, so only the previous pending message is cancelled.
     */
    private int messageToken = 1;

    /**
     * Camera idle bypasses the debounce and updates at once, so the final camera position is
     * handled even while a debounced message is still pending.
     */
    private MapboxMap.OnCameraIdleListener cameraIdleListener = new MapboxMap.OnCameraIdleListener() {
        @Override
        public void onCameraIdle() {
            performUpdate(BuildingSelector.this);
        }
    };

    public BuildingSelector(MapView mapView, MapboxMap mapboxMap, MapOptions selection, IndoorMapListener listener, SymbolMarkerManager poiSource) {
        this.mapView = mapView;
        this.mapboxMap = mapboxMap;
        this.selection = selection;
        this.listener = listener;
        this.poiSource = poiSource;
    }

    /**
     * Entry point used by the MapView listeners; it only schedules, so the work happens later
     * through the handler.
     */
    public static void requestUpdate(BuildingSelector selector) {
        selector.scheduleUpdate();
    }

    public static MapboxMap getMapboxMap(BuildingSelector selector) {
        return selector.mapboxMap;
    }

    public static boolean isPoiFound(BuildingSelector selector) {
        return selector.poiFound;
    }

    public static MapView getMapView(BuildingSelector selector) {
        return selector.mapView;
    }

    public static void performUpdate(BuildingSelector selector) {
        selector.refreshZoom();
    }

    public static void onMapClickAt(BuildingSelector selector, float x, float y, boolean isLongClick) {
        selector.recognizeClickAt(x, y, isLongClick);
    }

    /**
     * Recomputes the visible building set and the selection. It samples the middle half of the
     * view, for example 270,480 to 810,1440 on a 1080 by 1920 view, plus a 20-pixel square at the
     * center whose hits are preferred as the building under the screen center. Both queries run
     * before the zoom check, so below MIN_ZOOM the queries still run but a null selection is
     * reported.
     */
    private void queryBuildings() {
        //屏幕左上角和右下角的像素点,屏幕的缩小高度和缩小的宽度
        float widthPixelsOfScreen = mapView.getWidth();
        float heightPixelsOfScreen = mapView.getHeight();
        float offsetWidth = widthPixelsOfScreen / 4;
        float offsetHeight = heightPixelsOfScreen / 4;
        RectF screenRect = new RectF(offsetWidth, offsetHeight, widthPixelsOfScreen - offsetWidth,
                heightPixelsOfScreen - offsetHeight);

        List<Feature> features = mapboxMap.queryRenderedFeatures(screenRect, BUILDING_LAYERS);

        //屏幕中心点
        PointF centralPoint = new PointF((int) widthPixelsOfScreen / 2, (int) heightPixelsOfScreen / 2);
        RectF centralRect = new RectF(centralPoint.x - 10, centralPoint.y - 10, centralPoint.x + 10, centralPoint.y + 10);
        List<Feature> centralRenderedFeatures = mapboxMap.queryRenderedFeatures(centralRect, BUILDING_LAYERS);

        if (mapboxMap.getCameraPosition().zoom < MIN_ZOOM) {
            String.format("queryBuilding: mMapboxMap zoom level < %f,current level is %f  ", MIN_ZOOM,
                    mapboxMap.getCameraPosition().zoom);
            notifyBuildingSelected(null);
            return;
        }
        // With nothing in the sampled region, the selection is cleared only when the selected
        // building has neither a level-fill nor a building feature anywhere on screen; otherwise
        // it is kept.
        if (features.isEmpty()) {
            if (selection.getSelectedBuilding() != null && isBuildingMissing(selection.getSelectedBuilding().getBuildingId())) {
                notifyBuildingSelected(null);
            }
        } else {
            // 当前视图的建筑/场馆
            List<IndoorBuilding> buildings = toBuildings(features);
            List<IndoorBuilding> centralBuilding = toBuildings(centralRenderedFeatures);
            // Features were found but none qualified as an addressed building, so the previous
            // state is left as it is.
            if (buildings.isEmpty()) {
                return;
            }
            // Sorted by IndoorBuildingLayerComparator before reporting, so every later
            // first-building choice follows that order.
            Collections.sort(buildings, new IndoorBuildingLayerComparator());
            notifyBuildingsChanged(buildings);

            //不自动选择建筑物
            if (!autoSelect) {
                // With auto-select off the user's choice stands: a selected building that differs
                // from currentBuilding is adopted and reported, no selection re-reports
                // currentBuilding (possibly null), and an unchanged selection reports nothing.
                if (selection.getSelectedBuilding() != null && !selection.getSelectedBuilding().equals(currentBuilding)) {
                    currentBuilding = selection.getSelectedBuilding();
                    notifyBuildingSelected(selection.getSelectedBuilding());
                } else if (selection.getSelectedBuilding() == null) {
                    notifyBuildingSelected(currentBuilding);
                }
                return;
            }

            currentBuilding = null;

            //根据building/floor自动筛选building
            //1：匹配之前选中的场馆，若有，则选中
            //2：占据中心点的场馆，若有，则选中
            //3：屏幕显示的场馆，若有，则选中集合中的第一个场馆
            if (selection.getSelectedBuilding() == null) {
                // The stored id is matched against building ids only; since buildings is non-empty
                // on this path, the last branch always has a candidate, so a null selection is
                // never reported here.
                candidateBuildings = buildings;
                IndoorBuilding building = null;
                if (!TextUtils.isEmpty(selection.getSelectedBuildingId())) {
                    final String level = selection.getSelectedBuildingId();
                    for (IndoorBuilding loopBuilding : buildings) {
                        if (loopBuilding.getBuildingId().equals(level)) {
                            building = loopBuilding;
                            break;
                        }
                    }
                }
                if (building != null) {
                    notifyBuildingSelected(building);
                } else if (!centralBuilding.isEmpty()) {
                    notifyBuildingSelected(centralBuilding.get(0));
                } else if (!candidateBuildings.isEmpty()) {
                    notifyBuildingSelected(candidateBuildings.get(0));
                }
            } else {//有选中的场馆
                // A building is already selected: if the visible set has the same elements as last
                // time, nothing is reported.
                if (CollectionUtils.haveSameElements(buildings, candidateBuildings)) {
                    return;
                }

                candidateBuildings = buildings;
                // The selected building has left the sampled region. If it is still rendered
                // elsewhere on screen it is kept and added back to the candidates, which are
                // re-sorted; only when it is gone from the whole view does the first visible
                // building take over.
                if (!buildings.contains(selection.getSelectedBuilding())) {

                    //选中的场馆是否已不在当前视野区域内渲染
                    if (!isBuildingMissing(selection.getSelectedBuildingId())) {
                        candidateBuildings.add(selection.getSelectedBuilding());
                        Collections.sort(candidateBuildings, new IndoorBuildingLayerComparator());
                    } else {
                        //选择集合第一个
                        notifyBuildingSelected(candidateBuildings.get(0));
                    }
                }
            }
        }

    }

    public void setClickEnabled(boolean enabled) {
        clickEnabled = enabled;
    }

    /**
     * Nothing in this class runs until this is called. Every MapView loading, rendering, camera
     * and idle event, a failed load included, only requests a debounced update, while camera idle
     * and both click listeners act on the map directly.
     */
    public void registerListeners() {
        mapView.addOnDidFinishRenderingFrameListener(new MapView.OnDidFinishRenderingFrameListener() {
            @Override
            public void onDidFinishRenderingFrame(boolean fully) {
                BuildingSelector.requestUpdate(BuildingSelector.this);
            }
        });

        mapView.addOnWillStartLoadingMapListener(new MapView.OnWillStartLoadingMapListener() {
            @Override
            public void onWillStartLoadingMap() {
                BuildingSelector.requestUpdate(BuildingSelector.this);
            }
        });

        mapView.addOnDidFinishLoadingMapListener(new MapView.OnDidFinishLoadingMapListener() {
            @Override
            public void onDidFinishLoadingMap() {
                BuildingSelector.requestUpdate(BuildingSelector.this);
            }
        });

        mapView.addOnDidFinishRenderingMapListener(new MapView.OnDidFinishRenderingMapListener() {
            @Override
            public void onDidFinishRenderingMap(boolean fullyRendered) {
                BuildingSelector.requestUpdate(BuildingSelector.this);
            }
        });

        mapView.addOnDidFailLoadingMapListener(new MapView.OnDidFailLoadingMapListener() {
            @Override
            public void onDidFailLoadingMap(String errorMessage) {
                BuildingSelector.requestUpdate(BuildingSelector.this);
            }
        });

        mapView.addOnCameraDidChangeListener(new MapView.OnCameraDidChangeListener() {
            @Override
            public void onCameraDidChange(boolean animated) {
                BuildingSelector.requestUpdate(BuildingSelector.this);
            }
        });

        mapView.addOnDidBecomeIdleListener(new MapView.OnDidBecomeIdleListener() {
            @Override
            public void onDidBecomeIdle() {
                BuildingSelector.requestUpdate(BuildingSelector.this);
            }
        });

        mapboxMap.addOnCameraIdleListener(cameraIdleListener);

        mapboxMap.addOnMapClickListener(clickListener);

        mapboxMap.addOnMapLongClickListener(longClickListener);
    }

    public static void onMapLongClickAt(BuildingSelector selector, float x, float y) {
        selector.selectBuildingAt(x, y);
    }

    /**
     * Exceptions from the feature queries are swallowed so a failed query does not stop the zoom
     * check; the zoom callback fires only when the value differs from the last one reported.
     */
    private void refreshZoom() {
        try {
            queryBuildings();
        } catch (Exception ignored) {
        }

        double zoom = mapboxMap.getCameraPosition().zoom;
        if (zoom != lastZoom) {
            lastZoom = zoom;
            notifyZoomChanged(zoom);
        }
    }

    public static void onPoiClickAt(BuildingSelector selector, float x, float y, LatLng latLng) {
        selector.queryPoiAt(x, y, latLng);
    }

    public void setAutoSelect(boolean autoSelect) {
        this.autoSelect = autoSelect;
    }

    /**
     * If the previous request came under 50 ms ago its pending message is removed, then a new one
     * is posted 50 ms out. Example: requests at 0, 30 and 60 ms leave only the last message, which
     * runs at 110 ms; requests 80 ms apart each get their own update.
     */
    private void scheduleUpdate() {
        long now = System.currentTimeMillis();
        if (now - lastUpdateTime < DEBOUNCE_MS) {
            debounceHandler.removeMessages(messageToken);
        }
        // Resets the code before the increment so it never overflows; the next message then uses
        // 2.
        if (messageToken >= Integer.MAX_VALUE - 2) {
            messageToken = 1;
        }
        messageToken++;
        debounceHandler.sendEmptyMessageDelayed(messageToken, DEBOUNCE_MS);
        lastUpdateTime = now;
    }

    /**
     * A feature counts as a building only if it carries all five properties; applyLevels later
     * reads the three level lists without further checks, relying on this.
     */
    private boolean isBuildingFeature(Feature feature) {
        return feature.hasProperty(BUILDING_KEY)
                && feature.hasProperty(NAME_KEY)
                && feature.hasProperty(ORDINALS_KEY)
                && feature.hasProperty(LEVEL_NAMES_KEY)
                && feature.hasProperty(LEVEL_IDS_KEY);
    }

    private String getLocalizedName(Feature feature, String key) {
        Locale locale = Locale.getDefault();
        String localeKey;

        switch (Locale.getDefault().getLanguage()) {
            case "zh":
                localeKey = key + (locale.getCountry().equals("CN") ? ":zh-Hans" : ":zh-Hant");
                break;
            case "ko":
                localeKey = key + ":ko";
                break;
            case "ja":
                localeKey = key + ":ja";
                break;
            case "en":
                localeKey = key + ":en";
                break;
            default:
                localeKey = "";
                break;
        }

        //地址字段，多语言字段不为空则返回多语言字段，否则返回原字段；其它字段多语言字段为空时返回name字段
        if (key.equals("addr:street")) {
            String addrStreetName = getFeatureText(feature, localeKey);
            if (!addrStreetName.isEmpty()) {
                key = localeKey;
            }
        } else {
            String buildingName = getFeatureText(feature, localeKey);
            if (buildingName.isEmpty()) {
                key = NAME_KEY;
            } else {
                key = localeKey;
            }
        }

        return getFeatureText(feature, key);
    }

    /**
     * Address values persist across the loop, so each building gets the address of the most recent
     * addr:street feature at or before it in query order, itself included. Buildings whose address
     * name is empty after this are dropped, as are repeats under IndoorBuilding.equals, so query
     * order decides both the address and which duplicate is kept.
     */
    private List<IndoorBuilding> toBuildings(List<Feature> features) {
        List<IndoorBuilding> list = new ArrayList<>();
        String addrStreetName = "";
        String addrStreetNameEn = "";
        String addrStreetNameCn = "";
        String addrStreetNameZh = "";
        String addrStreetNameJa = "";
        String addrStreetNameKo = "";
        String type = "";

        for (Feature feature : features) {
            if (feature.hasProperty("addr:street")) {

                addrStreetName = getFeatureText(feature, "addr:street");
                addrStreetNameEn = getFeatureText(feature, "addr:street:en");
                addrStreetNameCn = getFeatureText(feature, "addr:street:zh-Hans");
                addrStreetNameZh = getFeatureText(feature, "addr:street:zh-Hant");
                addrStreetNameJa = getFeatureText(feature, "addr:street:ja");
                addrStreetNameKo = getFeatureText(feature, "addr:street:ko");

                type = getFeatureText(feature, "type");
            }

            if (isBuildingFeature(feature)) {
                IndoorBuilding building = toIndoorBuilding(feature);
                if (!TextUtils.isEmpty(addrStreetName)) {
                    building.setAddrName(addrStreetName);
                    building.setAddrNameEn(addrStreetNameEn);
                    building.setAddrNameCn(addrStreetNameCn);
                    building.setAddrNameZh(addrStreetNameZh);
                    building.setAddrNameJa(addrStreetNameJa);
                    building.setAddrNameKo(addrStreetNameKo);
                    building.setType(type);
                }

                if (!list.contains(building) && !TextUtils.isEmpty(building.getAddrName())) {
                    list.add(building);
                }
            }
        }
        return list;
    }

    private void notifyMapLongClick(com.bramerel.map.mapxusmap.api.map.model.LatLng latLng, String buildingName, String buildingRef, String buildingId) {
        if (listener != null) {
            listener.onMapLongClick(latLng, buildingName, buildingRef, buildingId);
        }
    }

    /**
     * Selects the building under a tap within a 40 by 40 pixel box. If any hit matches the
     * selected building id, the selection is left alone; otherwise the first hit in query order,
     * not sorted order, is reported. Does nothing while clicks are disabled.
     */
    private void selectBuildingAt(float x, float y) {
        if (!clickEnabled) {
            return;
        }
        RectF screenRect = new RectF(x - 20, y - 20, x + 20, y + 20);
        List<Feature> features = mapboxMap.queryRenderedFeatures(screenRect, BUILDING_LAYERS);
        if (features.isEmpty()) {
            return;
        }
        List<IndoorBuilding> buildings = toBuildings(features);
        if (buildings.isEmpty()) {
            return;
        }
        for (IndoorBuilding b : buildings) {
            if (selection != null && b.getBuildingId().equals(selection.getSelectedBuildingId())) {
                return;
            }
        }
        notifyBuildingSelected(buildings.get(0));
    }

    /**
     * Builds a Poi from the first symbol feature near the tap, only when a building is selected,
     * since the floor lookup and building id come from it. poiFound is reset first so a stale
     * value never suppresses a map click.
     */
    private void queryPoiAt(float x, float y, LatLng latLng) {
        poiFound = false;
        if (selection.getSelectedBuilding() == null) {
            return;
        }
        List<Feature> pois;
        // Symbol layer ids come from the current style; any failure while querying is treated as
        // finding no POIs.
        try {
            RectF screenRect = new RectF(x - TOUCH_RADIUS, y - TOUCH_RADIUS, x + TOUCH_RADIUS, y + TOUCH_RADIUS);
            pois = mapboxMap.queryRenderedFeatures(screenRect, LayerUtils.getSymbolLayerIds(mapboxMap));
        } catch (Exception e) {
            pois = new ArrayList<>();
        }

        if (!pois.isEmpty()) {
            String sizeMessage = "queryPoi: poi feature size " + pois.size();
            String firstPoiMessage = "queryPoi: first poi " + pois.get(0).getProperty(NAME_KEY);
            Feature feature = pois.get(0);
            String poiCategory = getFeatureText(feature, "place");
            Poi poi = new Poi();
            String poiName = getFeatureText(feature, NAME_KEY);
            String poiId = getFeatureText(feature, "osm:ref");
            String level = getFeatureText(feature, "ref:level");
            String floorName = "";
            // The floor name is found by checking which entry of the selected building's
            // name-to-id map holds this level id; with several matches the last one visited wins.
            if (!TextUtils.isEmpty(level)) {
                Map<String, String> floorNameIdMap = selection.getSelectedBuilding().getFloorNameIdMap();
                for (Map.Entry<String, String> entry : floorNameIdMap.entrySet()) {
                    if (entry.getValue().equals(level)) {
                        floorName = entry.getKey();
                    }
                }
                // Ordinals are reversed to line up with getFloorNames, which applyLevels stores in
                // reverse. Example: names B1,G,1 with ordinals -1,0,1 give floor names 1,G,B1 and
                // ords 1,0,-1, so G at index 1 yields ordinal 0. An unknown floor name gives index
                // -1 and no ordinal.
                String[] ordinals = selection.getSelectedBuilding().getOrdinals();
                String[] ords = new String[ordinals.length];
                for (int i = 0; i < ordinals.length; i++) {
                    ords[ordinals.length - i - 1] = ordinals[i];
                }
                int floorIndex = Arrays.asList(selection.getSelectedBuilding().getFloorNames()).indexOf(floorName);
                if (floorIndex >= 0 && floorIndex < ords.length) {
                    poi.setOrdinal(ords[floorIndex]);
                }
            }

            poi.setName(poiName);
            poi.setNameCn(getFeatureText(feature, NAME_KEY + ":zh-Hans"));
            poi.setNameZh(getFeatureText(feature, NAME_KEY + ":zh-Hant"));
            poi.setNameEn(getFeatureText(feature, NAME_KEY + ":en"));
            poi.setNameJa(getFeatureText(feature, NAME_KEY + ":ja"));
            poi.setNameKo(getFeatureText(feature, NAME_KEY + ":ko"));
            poi.setId(poiId);
            poi.setBuildingId(selection.getSelectedBuilding().getBuildingId());
            poi.setFloor(level);
            poi.setFloorName(floorName);
            poi.setType(poiCategory);
            // The tap position is the fallback location, used when the feature geometry cannot be
            // read as a point.
            poi.setLatitude(latLng.getLatitude());
            poi.setLongitude(latLng.getLongitude());
            poi.setAccessibilityDetail(getFeatureText(feature, "accessibility_detail"));
            poi.setAccessibilityDetailEn(getFeatureText(feature, "accessibility_detail:en"));
            poi.setAccessibilityDetailZh(getFeatureText(feature, "accessibility_detail:zh-Hans"));
            poi.setAccessibilityDetailCn(getFeatureText(feature, "accessibility_detail:zh-Hant"));
            poi.setAccessibilityDetailJa(getFeatureText(feature, "accessibility_detail:ja"));
            poi.setAccessibilityDetailKo(getFeatureText(feature, "accessibility_detail:ko"));

            // If the geometry cannot be parsed as a Point the exception is ignored and the tap
            // coordinates set above remain.
            Point point = null;
            try {
                if (feature.geometry() != null) {
                    point = Point.fromJson(feature.geometry().toJson());
                }
            } catch (Exception e) {

            }
            if (point != null) {
                poi.setLatitude(point.latitude());
                poi.setLongitude(point.longitude());
            }
            // poiFound is set before the marker check, so a tap on an external marker suppresses
            // both the POI callback and the plain map click; the marker lookup is keyed by the
            // POI's exact coordinate.
            poiFound = true;

            //外部poi
            if (poiSource.getMarkersByLatLng().get(new com.bramerel.map.mapxusmap.api.map.model.LatLng(poi.getLatitude().doubleValue(),
                    poi.getLongitude().doubleValue())) != null) {
                return;
            }
            notifyPoiClick(poi);
        }
    }

    /**
     * Returns an empty string for a missing property, so callers test isEmpty rather than null.
     */
    private String getFeatureText(Feature feature, String key) {
        if (feature.hasProperty(key)) {
            return feature.getProperty(key).getAsString();
        } else {
            return "";
        }
    }

    /**
     * Reports a click with floor details when a building is selected and a level-fill feature lies
     * exactly under the point; the first such feature supplies its name, ref:building and id.
     * Otherwise, or while clicks are disabled, the click is still reported, with null details.
     */
    private void recognizeClickAt(float x, float y, boolean isLongClick) {
        PointF pt = new PointF(x, y);
        LatLng coord = mapboxMap.getProjection().fromScreenLocation(pt);
        if (selection.getSelectedBuilding() == null) {
            dispatchClick(isLongClick, coord, null, null, null);
            return;
        }
        List<Feature> floors = mapboxMap.queryRenderedFeatures(pt, LEVEL_FILL_LAYER);
        if (!floors.isEmpty() && clickEnabled) {
            String floorSizeMessage = "recognizeMapClick: floor feature size " + floors.size();
            Feature floor = floors.get(0);
            String floorRef = getFeatureText(floor, "id");
            dispatchClick(isLongClick, coord,
                    getFeatureText(floor, "name"),
                    getFeatureText(floor, REF_BUILDING_KEY),
                    floorRef);
        } else {
            dispatchClick(isLongClick, coord, null, null, null);
        }
    }

    /**
     * Converts to the module's LatLng type and routes to the long or short click callback; the
     * three strings reach the listener in the same order.
     */
    private void dispatchClick(boolean isLongClick, LatLng coord,
                               String type, String buildingRef, String buildingId) {
        if (isLongClick) {
            notifyMapLongClick(CoordinateConverter.toBramerelLatLng(coord), type, buildingRef, buildingId);
        } else {
            notifyMapClick(CoordinateConverter.toBramerelLatLng(coord), type, buildingRef, buildingId);
        }
    }

    /**
     * Searches the whole view for a level-fill feature whose ref:building equals the id or a
     * building-layer feature whose id equals it; true only when both searches come back empty.
     */
    private boolean isBuildingMissing(String buildingIdOrLevelId) {
        List<Feature> levels;
        List<Feature> buildings;
        RectF screenRect = new RectF(0, 0, mapView.getWidth(), mapView.getHeight());

        Expression expressionLevel = Expression.eq(Expression.get(REF_BUILDING_KEY), buildingIdOrLevelId);
        Expression expressionBuilding = Expression.eq(Expression.get("id"), buildingIdOrLevelId);

        levels = mapboxMap.queryRenderedFeatures(screenRect, expressionLevel, LEVEL_FILL_LAYER);
        buildings = mapboxMap.queryRenderedFeatures(screenRect, expressionBuilding, BUILDING_LAYERS);

        return levels.isEmpty() && buildings.isEmpty();
    }

    /**
     * Absent id, venue, underground flag or layer become null. The bbox and label center are set
     * only for Polygon geometry; any other geometry leaves them unset.
     */
    private IndoorBuilding toIndoorBuilding(Feature feature) {
        IndoorBuilding indoorBuilding = new IndoorBuilding();

        String buildingId = feature.hasNonNullValueForProperty("id") ? feature.getStringProperty("id") : null;

        String venueId = feature.hasNonNullValueForProperty("ref:venue") ? feature.getStringProperty("ref:venue") : null;

        Boolean undergroud = feature.hasNonNullValueForProperty("undergroud") ? feature.getBooleanProperty("undergroud") : null;

        Number layer = feature.hasNonNullValueForProperty("layer") ? feature.getNumberProperty("layer") : null;

        if (feature.geometry() != null && feature.geometry() instanceof Polygon) {
            Polygon polygon = Polygon.fromJson(feature.geometry().toJson());
            if (polygon.coordinates().size() > 0) {
                List<List<Point>> lists = polygon.coordinates();
                // Bounds start at opposite extremes so the first vertex sets them; every ring,
                // holes included, contributes.
                double maxLat = -Double.MAX_VALUE;
                double minLat = Double.MAX_VALUE;
                double maxLng = -Double.MAX_VALUE;
                double minLng = Double.MAX_VALUE;
                for (List<Point> list : lists) {
                    if (list != null && list.size() > 0) {
                        for (Point point : list) {
                            double lat = point.latitude();
                            double lng = point.longitude();
                            if (lat < minLat) {
                                minLat = lat;
                            }

                            if (lng < minLng) {
                                minLng = lng;
                            }

                            if (lat > maxLat) {
                                maxLat = lat;
                            }

                            if (lng > maxLng) {
                                maxLng = lng;
                            }
                        }
                    }
                }

                // Label center is the bbox middle, not the polygon centroid: latitudes 22.30 to
                // 22.32 and longitudes 114.16 to 114.18 give 22.31, 114.17.
                indoorBuilding.setBbox(new Bbox(maxLat, maxLng, minLat, minLng));
                indoorBuilding.setLabelCenter(new com.bramerel.map.mapxusmap.api.map.model.LatLng((maxLat + minLat) / 2, (maxLng + minLng) / 2));
            }
        }

        indoorBuilding.setBuildingId(buildingId);

        indoorBuilding.setVenueId(venueId);

        indoorBuilding.setNameCn(getFeatureText(feature, "name:zh-Hans"));

        indoorBuilding.setNameEn(getFeatureText(feature, "name:en"));

        indoorBuilding.setNameZh(getFeatureText(feature, "name:zh-Hant"));

        indoorBuilding.setNameJa(getFeatureText(feature, "name:ja"));

        indoorBuilding.setNameKo(getFeatureText(feature, "name:ko"));

        indoorBuilding.setBuildingName(getFeatureText(feature, "name"));

        applyLevels(indoorBuilding, feature);

        indoorBuilding.setUndergroud(undergroud);

        indoorBuilding.setLayer(layer);

        return indoorBuilding;
    }

    /**
     * When the three comma-separated lists have the same count, names map to ids, the floor with
     * ordinal 0 becomes the ground floor, and names are stored reversed; e.g. B1,G,1 with ordinals
     * -1,0,1 store 1,G,B1 with ground floor G. Ordinals keep their original order, so readers must
     * reverse them to pair with names. With mismatched counts the map stays empty, the name array
     * holds only nulls and the ground floor is the first name.
     */
    private void applyLevels(IndoorBuilding building, Feature feature) {
        String[] levelNames = feature.getStringProperty(LEVEL_NAMES_KEY).split(",");
        String[] levelIds = feature.getStringProperty(LEVEL_IDS_KEY).split(",");
        String[] ordinals = feature.getStringProperty(ORDINALS_KEY).split(",");
        String groudFloor = levelNames[0];

        Map<String, String> floorNameIdMap = new HashMap<>();
        String[] valueFloorNames = new String[levelNames.length];

        if (levelNames.length == levelIds.length && levelIds.length == ordinals.length) {
            for (int i = 0; i < levelNames.length; i++) {
                floorNameIdMap.put(levelNames[i], levelIds[i]);
                if ("0".equals(ordinals[i])) {
                    groudFloor = levelNames[i];
                }
                valueFloorNames[levelNames.length - i - 1] = levelNames[i];
            }
        }

        building.setFloorNames(valueFloorNames);
        building.setOrdinals(ordinals);
        building.setFloorNameIdMap(floorNameIdMap);
        building.setGroundFloor(groudFloor);
    }

    /**
     * A null building means no selection and is passed on as is.
     */
    private void notifyBuildingSelected(IndoorBuilding building) {
        if (listener != null) {
            listener.onBuildingSelected(building);
        }
        if (!initialized) {
            initialized = true;
        }
    }

    private void notifyBuildingsChanged(Collection<IndoorBuilding> buildings) {
        if (listener != null) {
            listener.onCentralBuildingCollectionChange(buildings);
        }
    }

    private void notifyPoiClick(Poi poi) {
        if (listener != null) {
            listener.onIndoorPoiClick(poi);
        }
    }

    private void notifyZoomChanged(double zoom) {
        if (listener != null) {
            listener.onZoomChanged(zoom);
        }
    }

    private void notifyMapClick(com.bramerel.map.mapxusmap.api.map.model.LatLng latLng, String buildingName, String buildingRef, String buildingId) {
        if (listener != null) {
            listener.onMapClick(latLng, buildingName, buildingRef, buildingId);
        }
    }

    /**
     * Every notify method checks for a null listener first, so a selector built without one still
     * runs its queries but reports nothing.
     */
    public interface IndoorMapListener {
        /**
         * 当地图变化时，每帧都会更新中心场馆
         * <p>
         * When the map changes, the central venue is updated every frame
         */
        void onBuildingSelected(IndoorBuilding building);

        /**
         * 当地图发生变化时，每次都会更新中心场馆及相关场馆
         * <p>
         * When the map changes, the central venue and related venues are updated each time
         */
        void onCentralBuildingCollectionChange(Collection<IndoorBuilding> buildings);

        /**
         * 当图探测到到poi时，点击poi回调poi信息
         * <p>
         * When Fig. detects that the poi, the poi information is called back when the poi is clicked
         */
        void onIndoorPoiClick(Poi poi);

        /**
         * 缩放级别改变时
         * <p>
         * onZoomChanged
         */
        void onZoomChanged(double zoom);

        /**
         * 当地图上的某处点击时，回调点击的经纬度、楼层名称及id
         * <p>
         * When a space on the map is clicked, the longitude and latitude, floor name and id of the click are called back
         *
         * @param latLng       点击的经纬度 Clicked longitude and latitude
         * @param FloorName    点击所在楼层名称 Floor name where the click is located
         * @param buildingId   点击所在建筑ID The ID of the building where the click is located
         * @param levelId      点击所在楼层ID The ID of the floor where the click is located
         */
        void onMapClick(com.bramerel.map.mapxusmap.api.map.model.LatLng latLng, String FloorName, String buildingId, String levelId);

        /**
         * 当地图上的某处长按时，回调点击的经纬度、楼层名称及id
         * <p>
         * When a space on the map is long pressed, the longitude and latitude, floor name and id of the click are called back
         *
         * @param latLng       点击的经纬度 Clicked longitude and latitude
         * @param FloorName    点击所在楼层名称 Floor name where the click is located
         * @param buildingId   点击所在建筑ID The ID of the building where the click is located
         * @param levelId      点击所在楼层ID The ID of the floor where the click is located
         */
        void onMapLongClick(com.bramerel.map.mapxusmap.api.map.model.LatLng latLng, String FloorName, String buildingId, String levelId);
    }

}
