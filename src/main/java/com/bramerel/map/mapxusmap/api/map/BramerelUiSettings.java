package com.bramerel.map.mapxusmap.api.map;

import android.widget.FrameLayout;

import com.bramerel.map.mapxusmap.api.map.interfaces.IUiSettings;

/**
 * 地图UI设置
 *
 */
public final class BramerelUiSettings {
    /**
     * Every method wraps its call so exceptions from the implementation are printed instead of
     * thrown. Only Exception is caught here, so Errors still propagate, unlike BramerelMap, which
     * catches Throwable.
     */
    private final IUiSettings uiSettings;

    /**
     * 实例化Mapxus UI设置
     *
     * @param uiSettings ui设置
     */
    public BramerelUiSettings(IUiSettings uiSettings) {
        this.uiSettings = uiSettings;
    }

    /**
     * 建筑物选择器是否启用
     *
     * @return 启用时返回true，否则返回false；出错时返回true
     */
    public boolean isBuildingSelectorEnabled() {
        try {
            return uiSettings.isBuildingSelectorEnabled();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the getters report "enabled", so callers cannot tell an error from a real
            // true value.
            return true;
        }
    }

    /**
     * 楼层选择器是否启用
     *
     * @return 启用时返回true，否则返回false；出错时返回true
     */
    public boolean isSelectorEnabled() {
        try {
            return uiSettings.isSelectorEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the call threw, because a successful call returns inside the try
        // block.
        return true;
    }

    /**
     * 设置是否启用建筑物选择器
     *
     * @param enabled 是否启用Selector
     */
    public void setBuildingSelectorEnabled(boolean enabled) {
        try {
            // If this throws, the selector state is left as the implementation had it; the caller
            // gets no signal.
            uiSettings.setBuildingSelectorEnabled(enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置选择器字体颜色
     *
     * @param color 字体颜色
     */
    public void setFontColor(int color) {
        try {
            uiSettings.setFontColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置Logo底边距
     *
     * @param margin 底边距
     */
    public void setLogoBottomMargin(int margin) {
        try {
            uiSettings.setLogoBottomMargin(margin);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets open street source bottom margins.
     *
     * @param bottomMargins the bottom margins
     */
    public void setOpenStreetSourceBottomMargins(int bottomMargins) {
        try {
            uiSettings.setOpenStreetSourceBottomMargin(bottomMargins);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置选择框颜色
     *
     * @param color 颜色
     */
    public void setSelectBoxColor(int color) {
        try {
            uiSettings.setSelectBoxColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置选择器选中项字体颜色
     *
     * @param color 字体颜色
     */
    public void setSelectFontColor(int color) {
        try {
            uiSettings.setSelectFontColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置是否启用楼层选择器
     *
     * @param enabled the enabled
     */
    public void setSelectorEnabled(boolean enabled) {
        try {
            uiSettings.setSelectorEnabled(enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置楼层选择器位置
     *
     * @param gravity the gravity
     */
    public void setSelectorPosition(int gravity) {
        try {
            // Both overloads forward the value as given. Neither validates the gravity or the
            // layout parameters here.
            uiSettings.setSelectorPosition(gravity);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置楼层选择器位置
     *
     * @param layoutParams 楼层选择器布局参数
     */
    public void setSelectorPosition(FrameLayout.LayoutParams layoutParams) {
        try {
            uiSettings.setSelectorPosition(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
