/*
 * Base for camera animations that report their outcome to a map CancelableCallback. The
 * constructor passes the value range and listeners to CameraAnimatorBase, then attaches a listener
 * that calls onCancel when the animation is cancelled and onFinish when it ends. Under the
 * standard Animator cancel sequence a cancelled animation also ends, so the callback gets onCancel
 * and then onFinish.
 */
package com.bramerel.map.mapxusmap;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.util.List;

/**
 * Camera Animator.
 */
public abstract class CameraAnimator extends CameraAnimatorBase<BaseLatLngAnimator.AnimationListener> {
  private final MapboxMap.CancelableCallback callback;

  public CameraAnimator(Float from, Float to, List<BaseLatLngAnimator.AnimationListener> points,
                        MapboxMap.CancelableCallback callback) {
    super(from, to, points);
    this.callback = callback;
    // Registered in every constructor call, so every instance reports to its callback; a null
    // callback makes both reports do nothing.
    addListener(new CameraAnimatorListener());
  }

  /**
   * Implementation of an AnimatorListenerAdapter to handle cancel and finish callback.
   */
  public final class CameraAnimatorListener extends AnimatorListenerAdapter {
    /**
     * Private, so only the enclosing animator creates this listener.
     */
    private CameraAnimatorListener() {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
      if (callback != null) {
        callback.onCancel();
      }
    }

    @Override
    public void onAnimationEnd(Animator animator) {
      if (callback != null) {
        callback.onFinish();
      }
    }
  }
}
