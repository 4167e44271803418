/*
 * Base of the animators that move an indoor position. The evaluator it supplies interpolates
 * latitude and longitude by the animation fraction and takes floor and building from the end value
 * throughout. Subclasses give the type id through getAnimationType, which computeTypeId returns.
 */
package com.bramerel.map.mapxusmap;

import android.animation.TypeEvaluator;

import com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng;

import java.util.List;

/**
 * Animates an indoor position: latitude and longitude move linearly, floor and building are the
 * end's.
 */
public abstract class IndoorLatLngAnimatorBase<L> extends BaseLatLngAnimator<IndoorLatLng, L> {

    public IndoorLatLngAnimatorBase(IndoorLatLng beginValue, IndoorLatLng endValue, List<L> points) {
        super(beginValue, endValue, points);
    }

    @Override
    public int computeTypeId() {
        return getAnimationType();
    }

    public abstract int getAnimationType();

    @Override
    public TypeEvaluator createEvaluator() {
        return new TypeEvaluator<IndoorLatLng>() {
            @Override
            public IndoorLatLng evaluate(float fraction, IndoorLatLng start, IndoorLatLng end) {
                // Linear in both axes: from lat 10 to 20 at fraction 0.25 gives 10 + 10 × 0.25 =
                // 12.5; floor and building are the end's even at fraction 0, so they switch as
                // soon as the animation starts.
                return new IndoorLatLng(start.getLat() + (end.getLat() - start.getLat()) * fraction,
                        start.getLon() + (end.getLon() - start.getLon()) * fraction, end.getFloor(), end.getBuildingId());
            }
        };
    }
}
