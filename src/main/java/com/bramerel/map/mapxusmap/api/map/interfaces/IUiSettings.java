package com.bramerel.map.mapxusmap.api.map.interfaces;

import android.widget.FrameLayout;

import com.bramerel.map.mapxusmap.FloorSelectorView;

/**
 * 地图ui 设置类, 可以设置地图的楼层选择器代理，以及位置显示
 */
public interface IUiSettings {

    /**
     * Gets whether or not Building Selector is enabled.
     *
     * @return true if enabled.
     */
    boolean isBuildingSelectorEnabled();

    /**
     * Is the floor selector enabled or disabled.
     *
     * @return true if enabled, false otherwise.
     */
    boolean isSelectorEnabled();

    /**
     * Set whether or not the Building Selector is shown.
     *
     * @param enabled true to enable the Building Selector, false otherwise.
     */
    void setBuildingSelectorEnabled(boolean enabled);

    /**
     * 设置选择器字体颜色
     * @param color 字体颜色
     */
    void setFontColor(int color);

    /**
     * Sets the bottom margin of the bramerel logo.
     *
     * @param pixels The bottom margin of the bramerel logo on the bottom of the screen, in pixels.
     */
    void setLogoBottomMargin(int pixels);

    /**
     * Set the floor selector.
     *
     * @param selectorView The floor selector.
     */
    void setBramerelFloorSelector(FloorSelectorView selectorView);

    /**
     * <p>
     * Sets the bottom margin for the OpenStreetSourceView.
     * </p>
     *
     * @param pixels The bottom margin of the OpenStreetSourceView on the bottom of the screen, in
     *               pixels.
     */
    void setOpenStreetSourceBottomMargin(int pixels);

    /**
     * 设置floor选择器背景颜色
     *
     * @param color 背景颜色
     */
    void setSelectBoxColor(int color);

    /**
     * 设置floor选择器种字体选中后颜色
     *
     * @param color 选中字体颜色
     */
    void setSelectFontColor(int color);

    /**
     * Set the floor selector to be enabled or disabled.
     *
     * @param enabled true to enable, false to disable.
     */
    void setSelectorEnabled(boolean enabled);

    /**
     * Set the floor selector's position in Gravity
     *
     * @param gravity The selector's gravity.
     */
    void setSelectorPosition(int gravity);

    /**
     * 设置楼层选择器位置
     *
     * @param layoutParams The position of the selector as a FrameLayout.LayoutParams.
     */
    void setSelectorPosition(FrameLayout.LayoutParams layoutParams);


}
