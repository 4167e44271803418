package com.bramerel.map.mapxusmap;

/**
 * Interface definition for a callback to be invoked when the camera tracking state changes.
 */
public interface OnCameraTrackingListener {

  /**
   * Called when camera tracking is dismissed.
   */
  void onCameraTrackingDismissed();

  /**
   * Called when the camera tracking mode changes.
   *
   * @param currentMode the camera tracking mode
   */
  void onCameraTrackingChanged(int currentMode);
}
