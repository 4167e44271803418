/*
 * Animates a Float from the start value to the end value and passes each frame's value to every
 * listener's onBearingChanged. The cancelable callback goes to the CameraAnimator base, and
 * getType reports 7.
 */
package com.bramerel.map.mapxusmap;

import android.animation.ValueAnimator;

import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.util.List;

public class RotateAnimation extends CameraAnimator {

    public RotateAnimation(Float startValue, Float endValue, List<BaseLatLngAnimator.AnimationListener> listeners, MapboxMap.CancelableCallback cancelableCallback) {
        super(startValue, endValue, listeners, cancelableCallback);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        for (BaseLatLngAnimator.AnimationListener animatorListener : listeners) {
            animatorListener.onBearingChanged((Float) animator.getAnimatedValue());
        }
    }

    @Override
    public int getType() {
        return 7;
    }
}
