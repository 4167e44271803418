/*
 * Animates an IndoorLatLng from a start value to an end value and, on every frame, passes the
 * current position to each callback's onLatLngChanged. It reports animation type 0.
 */
package com.bramerel.map.mapxusmap;

import android.animation.ValueAnimator;

import com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng;

import java.util.List;

public class IndoorLatLngAnimator2 extends IndoorLatLngAnimatorBase<BaseLatLngAnimator.AnimationCallback> {

    public IndoorLatLngAnimator2(IndoorLatLng startValue, IndoorLatLng endValue, List<BaseLatLngAnimator.AnimationCallback> callbacks) {
        super(startValue, endValue, callbacks);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator value) {
        for(BaseLatLngAnimator.AnimationCallback point :points){
            // The cast throws ClassCastException unless the animator yields IndoorLatLng values.
            point.onLatLngChanged((IndoorLatLng) value.getAnimatedValue());
        }
    }

    @Override
    public int getAnimationType() {
        return 0;
    }

}
