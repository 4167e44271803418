package com.bramerel.map.mapxusmap;

import android.animation.ValueAnimator;

import java.util.List;

public class FloatAnimator2 extends CameraAnimatorBase<BaseLatLngAnimator.AnimationCallback> {

    public FloatAnimator2(Float value, Float newValue, List<BaseLatLngAnimator.AnimationCallback> callbacks) {
        super(value, newValue, callbacks);
    }

    /**
     * Every frame reports the end value, not the interpolated one, so callbacks see the target for
     * the whole animation.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator value) {

        for(BaseLatLngAnimator.AnimationCallback point :points){
            point.onValueChanged(getEndValue().floatValue());
        }

    }

    @Override
    public int getAnimationType() {
        return 3;
    }
}
