/*
 * Animates a Float between two values and, on every frame, passes the current value to each
 * registered callback's onZoomChanged. It reports animation type 2.
 */
package com.bramerel.map.mapxusmap;

import android.animation.ValueAnimator;

import java.util.List;

public class BoxedFloatAnimator extends CameraAnimatorBase<BaseLatLngAnimator.AnimationCallback> {

    public BoxedFloatAnimator(Float value, Float newValue, List<BaseLatLngAnimator.AnimationCallback> callbacks) {
        super(value, newValue, callbacks);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator value) {

        for(BaseLatLngAnimator.AnimationCallback point :points){
            point.onZoomChanged((Float) (value).getAnimatedValue());
        }

    }

    @Override
    public int getAnimationType() {
        return 2;
    }

}
