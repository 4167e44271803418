package com.bramerel.map.mapxusmap.api.map.interfaces;

import com.bramerel.map.mapxusmap.api.map.BramerelMap;
import com.bramerel.map.mapxusmap.api.map.model.CameraPosition;
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding;
import com.bramerel.map.mapxusmap.api.map.model.BramerelMarkerOptions;
import com.bramerel.map.mapxusmap.api.map.model.SymbolMarkerOptions;
import com.bramerel.map.mapxusmap.api.map.model.overlay.BramerelMarker;
import com.bramerel.map.mapxusmap.api.map.model.overlay.SymbolMarker;
import com.bramerel.map.mapxusmap.positioning.IndoorLocationProvider;

import java.util.List;
import java.util.Map;

/**
 * 地图显示接口，可以进行地图绘制条件设置以及相关事件监听
 */
public interface IBramerelMap {


    /**
     * 增加一个点标记
     *
     * @param markerOption 点标记参数
     * @return 添加的点标记
     */

    BramerelMarker addMarker(BramerelMarkerOptions markerOption);

    /**
     * 添加多个点
     *
     * @param markerOptions 点标记参数列表
     * @return 添加的点标记列表
     */
    List<BramerelMarker> addMarkers(List<BramerelMarkerOptions> markerOptions);

    /**
     * 增加一个symbol样式标记
     *
     * @param options symbol标记参数
     * @return SymbolMarker
     */
    SymbolMarker addSymbolMarker(SymbolMarkerOptions options);

    /**
     * 添加多个symbol标签
     *
     * @param options symbol标记参数列表
     * @return 添加的symbol标记列表
     */
    List<SymbolMarker> addSymbolMarkers(List<SymbolMarkerOptions> options);

    /**
     * 添加地图建筑物更改事件监听
     */
    void addOnBuildingChangeListener(BramerelMap.OnBuildingChangeListener listener);

    /**
     * 添加关注中心建筑物更改事件监听
     */
    void addOnCentralBuildingCollectionChangeListener(BramerelMap.OnCentralBuildingCollectionChangeListener onCentralBuildingCollectionChangeListener);

    /**
     * 添加楼层更改事件监听
     */
    void addOnFloorChangeListener(BramerelMap.OnFloorChangeListener listener);

    /**
     * 添加Indoor POI点击事件监听
     */
    void addOnIndoorPoiClickListener(BramerelMap.OnIndoorPoiClickListener listener);

    /**
     * 添加地图点击事件
     */
    void addOnMapClickListener(BramerelMap.OnMapClickListener listener);


    /**
     * 添加地图长按事件监听
     */
    void addOnMapLongClickListener(BramerelMap.OnMapLongClickListener listener);

    /**
     * 添加地图标签点击事件
     */
    void addOnSymbolMarkerClickListener(BramerelMap.OnSymbolMarkerClickListener listener);

    /**
     * 获得相机位置、倾斜角和方向等信息
     */
    CameraPosition getCameraPosition();

    /**
     * 获取当前楼层
     */
    String getCurrentFloor();

    /**
     * 获取当前建筑物
     */
    IndoorBuilding getCurrentIndoorBuilding();


    /**
     * 获取当前定位的模式
     */
    int getFollowUserMode();

    /**
     * 获取地图上所有symbolMarker 标记
     */
    Map<String, SymbolMarker> getSymbolMarkersMap();

    /**
     * 获取IUIsettings
     */
    IUiSettings getUiSettings();

    /**
     * 是否隐藏掉OutDoor外景底图
     */
    boolean isHiddenOutdoor();

    /**
     * 移除点标记
     *
     * @param bramerelMarker 要移除的点标记
     */
    void removeMarker(BramerelMarker bramerelMarker);

    /**
     * 移除所有点标记
     */
    void removeMarkers();

    /**
     * 移除建筑物切换事件监听
     */
    void removeOnBuildingChangeListener(BramerelMap.OnBuildingChangeListener listener);

    /**
     * 移除关注中心建筑物更改事件监听
     */
    void removeOnCentralBuildingCollectionChangeListener(BramerelMap.OnCentralBuildingCollectionChangeListener onCentralBuildingCollectionChangeListener);

    /**
     * 移除切换地图楼层事件
     */
    void removeOnFloorChangeListener(BramerelMap.OnFloorChangeListener listener);

    /**
     * 移除Indoor POI点击事件监听
     */
    void removeOnIndoorPoiClickListener(BramerelMap.OnIndoorPoiClickListener listener);

    /**
     * 移除地图点击事件监听
     */
    void removeOnMapClickListener(BramerelMap.OnMapClickListener listener);

    /**
     * 移除地图长按事件监听
     */
    void removeOnMapLongClickListener(BramerelMap.OnMapLongClickListener listener);

    /**
     * 移除地图标签点击事件
     */
    void removeOnSymbolMarkerClickListener(BramerelMap.OnSymbolMarkerClickListener listener);

    /**
     * 移除symbolMarker 坐标点
     *
     * @param symbolMarker 要移除的symbol标记
     */
    void removeSymbolMarker(SymbolMarker symbolMarker);

    /**
     * 移除地图所有坐标点和几何图形的 marker
     */
    void removeSymbolMarkers();

    /**
     * 设置定位跟随模式
     *
     * @param mode 跟随模式
     */
    void setFollowUserMode(int mode);

    /**
     * 隐藏显示底图
     *
     * @param hiddenOutdoor 是否隐藏室外底图
     */
    void setHiddenOutdoor(boolean hiddenOutdoor);

    /**
     * 设置本地Gps/Indoor 定位代理
     *
     * @param locationProvider 定位代理
     */
    void setLocationProvider(IndoorLocationProvider locationProvider);

    /**
     * 设置切换楼层
     *
     * @param floor 目标楼层
     */
    void switchFloor(String floor);

    /**
     * 将地图切换到指定的building
     *
     * @param buildingId building id
     */
    void switchBuilding(String buildingId);

    /**
     * 释放地图对象
     */
    void onDestroy();

    /**
     * 暂停地图的渲染
     */
    void onPause();

    /**
     * 恢复地图的绘制
     */
    void onResume();

}
