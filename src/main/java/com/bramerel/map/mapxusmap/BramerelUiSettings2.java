/*
 * Implements the map's UI settings by forwarding each call to one of two views: selector calls go
 * to the IndoorSelectorLayout, and logo and OpenStreet source margins go to the LogoView. The two
 * enabled flags are kept here, so their getters answer without asking the views. Those flags
 * reflect only the last value set through this class.
 */
package com.bramerel.map.mapxusmap;

import android.widget.FrameLayout;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.UiSettings;
import com.bramerel.map.mapxusmap.api.map.interfaces.IUiSettings;

public class BramerelUiSettings2 implements IUiSettings {
  private UiSettings uiSettings;
  private MapView mapView;
  private IndoorSelectorLayout floorSelectorView;
  /**
   * Both flags start true and change only in their setters.
   */
  private boolean selectorEnabled = true;
  private boolean buildingSelectorEnabled = true;
  private LogoView mapLogoView;

  public BramerelUiSettings2(UiSettings uiSettings, MapView mapView,
                           IndoorSelectorLayout floorSelectorView,
                           LogoView logoController) {
    this.uiSettings = uiSettings;
    this.mapView = mapView;
    this.floorSelectorView = floorSelectorView;
    mapLogoView = logoController;
  }

  @Override
  public boolean isBuildingSelectorEnabled() {
    return buildingSelectorEnabled;
  }

  @Override
  public boolean isSelectorEnabled() {
    return selectorEnabled;
  }

  @Override
  public void setBuildingSelectorEnabled(boolean enabled) {
    buildingSelectorEnabled = enabled;
    // The flag is stored before forwarding, so the getter matches the value last requested here.
    floorSelectorView.setBuildingSelectorEnable(enabled);
  }

  @Override
  public void setFontColor(int fontColor) {
    floorSelectorView.setFontColor(fontColor);
  }

  @Override
  public void setLogoBottomMargin(int dip) {
    mapLogoView.setLogoBottomMargin(dip);
  }

  @Override
  public void setBramerelFloorSelector(FloorSelectorView floorSelectorView) {
    // Hands a caller-supplied FloorSelectorView to the selector layout.
    this.floorSelectorView.setBramerelFloorSelector(floorSelectorView);
  }

  @Override
  public void setOpenStreetSourceBottomMargin(int dip) {
    mapLogoView.setOpenStreetSourceBottomMargins(dip);
  }

  @Override
  public void setSelectBoxColor(int selectBoxColor) {
    floorSelectorView.setSelectBoxColor(selectBoxColor);
  }

  @Override
  public void setSelectFontColor(int fontColor) {
    floorSelectorView.setSelectFontColor(fontColor);
  }

  @Override
  public void setSelectorEnabled(boolean enabled) {
    selectorEnabled = enabled;
    // The selector layout receives the boolean itself and decides how to show or hide.
    floorSelectorView.setVisibility(enabled);
  }

  @Override
  public void setSelectorPosition(int gravity) {
    floorSelectorView.setPosition(gravity);
  }

  @Override
  public void setSelectorPosition(FrameLayout.LayoutParams params) {
    // This overload positions the selector with full FrameLayout params instead of a gravity
    // constant.
    floorSelectorView.setPosition(params);
  }
}
