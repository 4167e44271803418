package com.bramerel.map.mapxusmap.api.map;

import com.bramerel.map.mapxusmap.api.map.interfaces.IBramerelMap;
import com.bramerel.map.mapxusmap.api.map.interfaces.OnImplementBramerelMapReadyCallback;
import com.bramerel.map.mapxusmap.api.map.interfaces.OnBramerelMapReadyCallback;

/**
 * Mapxus地图提供者抽象类
 *
 */
public abstract class MapViewProvider {
    /**
     * Created on the first ready callback and reused afterwards, so every caller of
     * getBramerelMapAsync receives the same wrapper instance.
     */
    private BramerelMap mBramerelMap;

    /**
     * 获取 IBramerelMapImpl 异步
     *
     * @param callback 回调
     */
    public abstract void getImplMapAsync(final OnImplementBramerelMapReadyCallback callback);

    /**
     * 初始化
     */
    public abstract void init();

    /**
     * 销毁
     */
    public abstract void onDestroy();

    /**
     * 设置建筑物自动切换
     *
     * @param autoSwitch 是否自动切换
     */
    public abstract void setBuildingAutoSwitch(boolean autoSwitch);

    /**
     * 设置建筑物手势开关
     *
     * @param gestureSwitch 手势开关
     */
    public abstract void setBuildingGestureSwitch(boolean gestureSwitch);

    /**
     * 设置自定义样式
     *
     * @param file 自定义样式文件
     */
    public abstract void setCustomStyle(String file);

    /**
     * 设置语言类型
     *
     * @param language 语言类型
     */
    public abstract void setLanguage(String language);

    /**
     * 设置样式
     *
     * @param style 样式
     */
    public abstract void setStyle(Integer style);

    /**
     * 获取地图样式
     *
     * @return 样式
     */
    public abstract Integer getStyle();

    /**
     * 异步获取MapxusMap
     *
     * @param onBramerelMapReadyCallback 地图准备好回调
     */
    public void getBramerelMapAsync(final OnBramerelMapReadyCallback onBramerelMapReadyCallback) {

        this.getImplMapAsync(new OnImplementBramerelMapReadyCallback() {
            @Override
            public void onBramerelMapReady(IBramerelMap bramerelMap) {
                // A later callback with a different IBramerelMap does not replace the wrapper, so
                // the first implementation and its cached UI settings stay in use.
                if (mBramerelMap == null){
                    mBramerelMap = new BramerelMap(bramerelMap);
                }

                // A null callback is allowed; the wrapper is still created and cached for later
                // callers.
                if (onBramerelMapReadyCallback != null) {
                    onBramerelMapReadyCallback.onBramerelMapReady(mBramerelMap);
                }
            }
        });

    }

}
