package com.bramerel.map.mapxusmap.api.map;

import com.bramerel.map.mapxusmap.api.map.interfaces.IBramerelMap;
import com.bramerel.map.mapxusmap.api.map.model.CameraPosition;
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding;
import com.bramerel.map.mapxusmap.api.map.model.LatLng;
import com.bramerel.map.mapxusmap.api.map.model.BramerelMarkerOptions;
import com.bramerel.map.mapxusmap.api.map.model.Poi;
import com.bramerel.map.mapxusmap.api.map.model.SymbolMarkerOptions;
import com.bramerel.map.mapxusmap.api.map.model.overlay.BramerelMarker;
import com.bramerel.map.mapxusmap.api.map.model.overlay.SymbolMarker;
import com.bramerel.map.mapxusmap.positioning.IndoorLocationProvider;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * BramerelMap
 *
 */
public final class BramerelMap {

    /**
     * Every public method delegates to this implementation, fixed at construction. If it is null,
     * listener methods and getBramerelUiSettings only print the NullPointerException, while the
     * other methods throw it to the caller.
     */
    private final IBramerelMap bramerelMap;
    /**
     * Created lazily by getBramerelUiSettings and then kept for the life of this object.
     */
    private BramerelUiSettings bramerelUiSettings;

    /**
     * Instantiates a new Bramerel map.
     *
     * @param bramerelMap map implement
     */
    public BramerelMap(IBramerelMap bramerelMap) {
        this.bramerelMap = bramerelMap;
    }

    /**
     * 添加标记
     *
     * @param options 标记的配置
     * @return BramerelMarker object
     */
    public BramerelMarker addMarker(BramerelMarkerOptions options) {

        // No exception handling here. Failures from the implementation reach the caller, unlike
        // listener registration, which swallows them.
        return bramerelMap.addMarker(options);
    }

    /**
     * 批量添加标记
     *
     * @param options 标记的配置
     * @return BramerelMarker 集合
     */
    public List<BramerelMarker> addMarkers(List<BramerelMarkerOptions> options) {
        return bramerelMap.addMarkers(options);

    }

    /**
     * 添加切换建筑物监听器
     *
     * @param listener 监听器
     */
    public final void addOnBuildingChangeListener(OnBuildingChangeListener listener) {
        // Any Throwable from the implementation, including Errors, is printed and swallowed.
        // Registration therefore never fails visibly, and the caller cannot tell whether the
        // listener was actually added. Every listener add and remove method below follows the same
        // pattern.
        try {
            bramerelMap.addOnBuildingChangeListener(listener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加切换中心建筑物集合监听器
     *
     * @param listener 监听器
     */
    public final void addOnCentralBuildingCollectionChangeListener(OnCentralBuildingCollectionChangeListener listener) {
        try {
            bramerelMap.addOnCentralBuildingCollectionChangeListener(listener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加切换楼层监听器
     *
     * @param listener 楼层监听器
     */
    public final void addOnFloorChangeListener(OnFloorChangeListener listener) {
        try {
            bramerelMap.addOnFloorChangeListener(listener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Add indoor poi listener
     *
     * @param listener the listener
     */
    public final void addOnIndoorPoiClickListener(OnIndoorPoiClickListener listener) {
        try {
            bramerelMap.addOnIndoorPoiClickListener(listener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加地图点击监听器
     *
     * @param listener 地图点击监听器
     */
    public final void addOnMapClickListener(OnMapClickListener listener) {
        try {
            bramerelMap.addOnMapClickListener(listener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加地图长按监听器
     *
     * @param listener 长按监听器
     */
    public final void addOnMapLongClickListener(OnMapLongClickListener listener) {
        try {
            bramerelMap.addOnMapLongClickListener(listener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Add on symbol marker click listener
     *
     * @param listener on symbol marker listener
     */
    public final void addOnSymbolMarkerClickListener(OnSymbolMarkerClickListener listener) {
        try {
            bramerelMap.addOnSymbolMarkerClickListener(listener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加符号标记
     *
     * @param options 图标标记的配置
     * @return SymbolMarker
     */
    public SymbolMarker addSymbolMarker(SymbolMarkerOptions options) {
        return bramerelMap.addSymbolMarker(options);
    }

    /**
     * 批量添加符号标记
     *
     * @param options 符号标记配置list
     * @return SymbolMarker list
     */
    public List<SymbolMarker> addSymbolMarkers(List<SymbolMarkerOptions> options) {
        return bramerelMap.addSymbolMarkers(options);

    }

    /**
     * 获取摄像头位置
     *
     * @return camera position
     */
    public final CameraPosition getCameraPosition() {
        // Returned as produced by the implementation; exceptions propagate to the caller.
        return bramerelMap.getCameraPosition();
    }

    /**
     * 获取当前楼层ID
     *
     * @return 当前楼层ID
     */
    public String getCurrentFloor() {
        return bramerelMap.getCurrentFloor();
    }

    /**
     * 获取当前建筑物
     *
     * @return current indoor building
     */
    public IndoorBuilding getCurrentIndoorBuilding() {

        return bramerelMap.getCurrentIndoorBuilding();
    }


    /**
     * Gets follow user mode.
     *
     * @return the follow user mode
     */
    public final int getFollowUserMode() {
        return bramerelMap.getFollowUserMode();
    }

    /**
     * 获取UI设置
     *
     * @return 地图UI设置，首次获取后缓存；出错时返回null
     */
    public final BramerelUiSettings getBramerelUiSettings() {
        try {
            // Only the first successful call creates the wrapper. If getUiSettings or the wrapper
            // constructor throws, the field stays null and the next call tries again.
            if (bramerelUiSettings == null) {
                bramerelUiSettings = new BramerelUiSettings(bramerelMap.getUiSettings());
            }
            return bramerelUiSettings;
        } catch (Throwable e) {
            e.printStackTrace();
            // Callers must handle null here. It is returned only when creating the wrapper threw,
            // never after a wrapper has been cached.
            return null;
        }
    }

    /**
     * 获取符号标记
     *
     * @return symbol markers map
     */
    public Map<String, SymbolMarker> getSymbolMarkersMap() {
        return bramerelMap.getSymbolMarkersMap();
    }

    /**
     * 判断户外是否隐藏
     *
     * @return 户外隐藏时返回true，否则返回false
     */
    public boolean isHiddenOutdoor() {
        return bramerelMap.isHiddenOutdoor();

    }

    /**
     * 地图暂停时的回调
     */
    public void onPause() {
        // Lifecycle calls are forwarded without a try block, so implementation failures propagate
        // to the host.
        bramerelMap.onPause();
    }

    /**
     * 地图恢复时的回调
     */
    public void onResume() {
        bramerelMap.onResume();
    }

    /**
     * 移除标记
     *
     * @param marker the marker
     */
    public void removeMarker(BramerelMarker marker) {
        // Removal is forwarded as given; any exception, including one caused by an unknown or null
        // marker, reaches the caller.
        bramerelMap.removeMarker(marker);
    }

    /**
     * 移除所有标记
     */
    public void removeMarkers() {
        bramerelMap.removeMarkers();
    }

    /**
     * 移除切换建筑物监听器
     *
     * @param listener 监听器
     */
    public final void removeOnBuildingChangeListener(OnBuildingChangeListener listener) {
        // Removal failures are only printed. The caller cannot tell whether the listener is still
        // registered.
        try {
            bramerelMap.removeOnBuildingChangeListener(listener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除切换中心建筑物集合监听器
     *
     * @param listener 监听器
     */
    public final void removeOnCentralBuildingCollectionChangeListener(OnCentralBuildingCollectionChangeListener listener) {
        try {
            bramerelMap.removeOnCentralBuildingCollectionChangeListener(listener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除切换楼层监听器
     *
     * @param listener 楼层监听器
     */
    public final void removeOnFloorChangeListener(OnFloorChangeListener listener) {
        try {
            bramerelMap.removeOnFloorChangeListener(listener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Remove indoor poi listener
     *
     * @param listener the listener
     */
    public final void removeOnIndoorPoiClickListener(OnIndoorPoiClickListener listener) {
        try {
            bramerelMap.removeOnIndoorPoiClickListener(listener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除地图点击监听器
     *
     * @param listener 地图点击监听器
     */
    public final void removeOnMapClickListener(OnMapClickListener listener) {
        try {
            bramerelMap.removeOnMapClickListener(listener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除地图长按监听器
     *
     * @param listener 长按监听器
     */
    public final void removeOnMapLongClickListener(OnMapLongClickListener listener) {
        try {
            bramerelMap.removeOnMapLongClickListener(listener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除符号标记点击监听器
     *
     * @param listener 符号标记点击监听器
     */
    public final void removeOnSymbolMarkerClickListener(OnSymbolMarkerClickListener listener) {
        try {
            bramerelMap.removeOnSymbolMarkerClickListener(listener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除图标标记
     *
     * @param marker 地图上的标记物
     */
    public void removeSymbolMarker(SymbolMarker marker) {
        bramerelMap.removeSymbolMarker(marker);
    }

    /**
     * 移除所有符号标记
     */
    public void removeSymbolMarkers() {
        bramerelMap.removeSymbolMarkers();
    }

    /**
     * Sets follow user mode.
     *
     * @param followUserMode the follow user mode
     */
    public final void setFollowUserMode(int followUserMode) {
        // The int is passed through unchecked; which values are valid is decided by the
        // implementation.
        bramerelMap.setFollowUserMode(followUserMode);
    }

    /**
     * 设置是否在地图上隐藏户外场景
     *
     * @param hide the hide
     */
    public void setHiddenOutdoor(boolean hide) {
        bramerelMap.setHiddenOutdoor(hide);

    }

    /**
     * Sets location provider.
     *
     * @param indoorLocationProvider the indoor location provider
     */
    public final void setLocationProvider(IndoorLocationProvider indoorLocationProvider) {
        // Forwarded without a try block, unlike the listener methods, so a failing provider setup
        // throws to the caller.
        bramerelMap.setLocationProvider(indoorLocationProvider);
    }


    /**
     * 切换建筑物
     *
     * @param builderId 建筑ID
     */
    public void switchBuilding(String builderId) {
        bramerelMap.switchBuilding(builderId);
    }

    /**
     * Switch floor.
     *
     * @param floor the floor
     */
    public void switchFloor(String floor) {
        bramerelMap.switchFloor(floor);
    }

    /**
     * 地图点击监听器
     */
    public interface OnMapClickListener {
        /**
         * 地图点击
         *
         * @param latLng     坐标
         * @param buildingId 建筑物ID
         * @param floor      楼层
         */
        void onMapClick(LatLng latLng, String buildingId, String floor, String orientation);

    }

    /**
     * 地图长按点击监听器
     */
    public interface OnMapLongClickListener {
        /**
         * 地图被长按
         *
         * @param latLng     坐标
         * @param buildingId 建筑物ID
         * @param floor      楼层
         */
        void onMapLongClick(LatLng latLng, String buildingId, String floor, String orientation);

    }

    /**
     * 切换中心建筑物集合监听器
     */
    public interface OnCentralBuildingCollectionChangeListener {
        /**
         * Called when central building collection change.
         *
         * @param buildingList the central building collection
         */
        void onCentralBuildingCollectionChange(Collection<IndoorBuilding> buildingList);
    }

    /**
     * 切换楼层监听器
     */
    public interface OnFloorChangeListener {
        /**
         * Called when floor is changed.
         *
         * @param indoorBuilding the indoor building
         * @param floor          the floor
         */
        void onFloorChange(IndoorBuilding indoorBuilding, String floor);
    }

    /**
     * 切换建筑物监听器
     */
    public interface OnBuildingChangeListener {
        /**
         * Called when building is changed.
         *
         * @param indoorBuilding the indoor building
         */
        void onBuildingChange(IndoorBuilding indoorBuilding);
    }

    /**
     * Indoor poi listener
     */
    public interface OnIndoorPoiClickListener {
        /**
         * On indoor poi click
         *
         * @param poi the Poi
         */
        void onIndoorPoiClick(Poi poi);
    }

    /**
     * 符号标记点击监听器
     */
    public interface OnSymbolMarkerClickListener {
        /**
         * 单击符号标记
         *
         * @param marker SymbolMarker
         */
        void onSymbolMarkerClick(SymbolMarker marker);
    }

}
