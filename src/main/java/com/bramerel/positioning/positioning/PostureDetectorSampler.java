package com.bramerel.positioning.positioning;

import android.content.Context;
import android.hardware.Sensor;

/**
 * The motion-state rule of MotionStateSampler applied to the orientation sensor: a device held
 * still keeps its pitch and roll, one carried by a walker swings. Readings are MotionStateReadings.
 */
public class PostureDetectorSampler extends MotionStateSampler {

    private static volatile PostureDetectorSampler instance;

    @SuppressWarnings("deprecation")
    private PostureDetectorSampler(Context context, int accuracy) {
        super(context, accuracy, Sensor.TYPE_ORIENTATION, SensorType.PostureDetector);
    }

    public static PostureDetectorSampler getInstance(Context context, int accuracy) {
        if (instance == null) {
            synchronized (PostureDetectorSampler.class) {
                if (instance == null) {
                    instance = new PostureDetectorSampler(context, accuracy);
                }
            }
        }
        return instance;
    }
}
