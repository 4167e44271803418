package com.bramerel.map.mapxusmap.api.map.interfaces.overlay;

import com.bramerel.map.mapxusmap.api.map.model.LatLng;

/**
 * 地图图片标记
 */
public interface IOverlayImage<T> {
    /**
     * 获取建筑物ID
     */
    String getBuildingId();

    /**
     * 获取图层楼层
     */
    String getFloor();

    /**
     * 获取图层图片
     */
    Integer getIcon();

    /**
     * 获取图层ID
     */
    String getId();

    /**
     * 获取额外数据
     */
    Object getObject();

    /**
     * 获取原始源数据
     */
    T getOriginal();

    /**
     * 获取图片经纬度位置
     */
    LatLng getPosition();

    /**
     * 设置建筑物
     *
     * @param buildingId 建筑物ID
     */
    void setBuildingId(String buildingId);

    /**
     * 设置楼层
     *
     * @param floor 楼层
     */
    void setFloor(String floor);

    /**
     * 设置标签图片
     *
     * @param icon 图片
     */
    void setIcon(Integer icon);

    /**
     * Stores free-form extra data that getObject reads back. It is kept apart from the typed
     * original source value, which uses setOriginal and getOriginal.
     */
    void setObject(Object object);

    /**
     * 设置原始源数据
     *
     * @param original 原始源数据
     */
    void setOriginal(T original);

    /**
     * 设置图片地经纬度位置
     *
     * @param position 经纬度位置
     */
    void setPosition(LatLng position);

}
