/*
 * Animates a Float between a start and an end value and, on each animator frame, hands the current
 * value to every registered callback's onTiltChanged; getType reports 6.
 */
package com.bramerel.map.mapxusmap;

import android.animation.ValueAnimator;

import java.util.List;

public class AlphaAnimation extends CameraAnimatorBase<BaseLatLngAnimator.AnimationCallback> {
    public AlphaAnimation(Float startValue, Float endValue, List<BaseLatLngAnimator.AnimationCallback> listeners) {
        super(startValue, endValue, listeners);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        for (BaseLatLngAnimator.AnimationCallback listener : listeners) {
            listener.onTiltChanged((Float) animator.getAnimatedValue());
        }
    }

    @Override
    public int getType() {
        return 6;
    }
}
