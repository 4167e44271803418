/*
 * Animates between two Float values and, on every frame, hands the current value to each listener
 * in points through onValueChanged.
 */
package com.bramerel.map.mapxusmap;

import android.animation.ValueAnimator;

import java.util.List;

public class FloatAnimator3 extends CameraAnimatorBase<BaseLatLngAnimator.AnimationListener> {

    public FloatAnimator3(Float beginValue, Float endValue,
            List<BaseLatLngAnimator.AnimationListener> points) {
        super(beginValue, endValue, points);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Each frame sends the current animated value to every listener.
        for (BaseLatLngAnimator.AnimationListener point : points) {
            point.onValueChanged((Float) animation.getAnimatedValue());
        }
    }

    @Override
    public int computeTypeId() {
        // Same value as BaseLatLngAnimator.TYPE_5.
        return 5;
    }
}
