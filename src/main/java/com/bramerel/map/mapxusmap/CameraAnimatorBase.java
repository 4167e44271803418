package com.bramerel.map.mapxusmap;

import android.animation.FloatEvaluator;
import android.animation.TypeEvaluator;

import java.util.List;

/**
 * Float animators of the location layer and camera. Subclasses name their type id by getType or
 * getAnimationType.
 */
public abstract class CameraAnimatorBase<L> extends BaseLatLngAnimator<Float, L> {

    protected final List<L> listeners;

    public CameraAnimatorBase(Float beginValue, Float endValue, List<L> listeners) {
        super(beginValue, endValue, listeners);
        this.listeners = listeners;
    }

    @Override
    public int computeTypeId() {
        return getAnimationType();
    }

    public int getAnimationType() {
        return getType();
    }

    public int getType() {
        return -1;
    }

    @Override
    public TypeEvaluator createEvaluator() {
        return new FloatEvaluator();
    }
}
