/*
 * Animates a Float between two values and, on every frame, passes it to each callback's
 * onValueChanged. It reports animation type 3, while the zoom animator reports 2.
 */
package com.bramerel.map.mapxusmap;

import android.animation.ValueAnimator;

import java.util.List;

public class FloatAnimator2 extends CameraAnimatorBase<BaseLatLngAnimator.AnimationCallback> {

    public FloatAnimator2(Float value, Float newValue, List<BaseLatLngAnimator.AnimationCallback> callbacks) {
        super(value, newValue, callbacks);
    }

    /**
     * Every frame reports the current animated value.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator value) {

        for(BaseLatLngAnimator.AnimationCallback point :points){
            // The cast throws ClassCastException if the animator yields anything other than a
            // Float.
            point.onValueChanged((Float) value.getAnimatedValue());
        }

    }

    @Override
    public int getAnimationType() {
        return 3;
    }
}
