/*
 * Abstract ValueAnimator that is also its own update listener. The constructor sets the begin and
 * end values, installs the evaluator from createEvaluator(), keeps the listener list in points and
 * registers itself, so each subclass's onAnimationUpdate pushes frame values out to points.
 */
package com.bramerel.map.mapxusmap;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;

import com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public abstract class BaseLatLngAnimator<K, L> extends ValueAnimator implements
        ValueAnimator.AnimatorUpdateListener {

    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;
    public static final int TYPE_7 = 7;
    public static final int TYPE_8 = 8;

    /**
     * Source-only annotation with no members; the TYPE_ values are plain int constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AnimationMode {
    }

    /**
     * Set by calling computeTypeId() while the object is being built, before a subclass's own
     * fields are initialised, so overrides should return a constant, as FloatAnimator3 does with 5
     * (TYPE_5).
     */
    private final int typeId = computeTypeId();
    private final K endValue;
    public final List<L> points;

    public BaseLatLngAnimator(K beginValue, K endValue, List<L> points) {
        setObjectValues(beginValue, endValue);
        setEvaluator(createEvaluator());
        this.points = points;
        this.endValue = endValue;
        addUpdateListener(this);
    }

    public int getTypeId() {
        return typeId;
    }

    public K getEndValue() {
        return endValue;
    }

    public abstract int computeTypeId();

    public abstract TypeEvaluator createEvaluator();

    public interface AnimationListener {

        void onValueChanged(float value);

        void onLatLngChanged(IndoorLatLng value);

        void onZoomChanged(float value);

        void onTiltChanged(float value);

        void onBearingChanged(float value);
    }

    public interface AnimationCallback {

        void onValueChanged(float value);

        void onLatLngChanged(IndoorLatLng value);

        void onZoomChanged(float value);

        void onTiltChanged(float value);
    }
}
