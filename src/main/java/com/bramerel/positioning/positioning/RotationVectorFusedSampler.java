/*
 * Orientation sampler held as one shared instance: it registers on the platform rotation vector at
 * SENSOR_DELAY_GAME and forwards only every accuracy-th event. Each forwarded event is converted
 * to a quaternion, reordered to (x, y, z, w) and passed as a RotationReading to the inherited
 * notifyReading. Here accuracy is a decimation step, with -1 meaning that start registers nothing.
 * sampleCount is the only per-run state, and start resets it.
 */
package com.bramerel.positioning.positioning;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Rotation from the platform's rotation vector, which fuses gyroscope, accelerometer and
 * magnetometer (BramerelSamplingService registers it only where a gyroscope exists). Every
 * accuracy-th event becomes a RotationReading of (x, y, z, w).
 */
public class RotationVectorFusedSampler extends SensorReading {

    private final SensorManager sensorManager;
    private final Sensor sensor;
    private int sampleCount;
    private static volatile RotationVectorFusedSampler instance;

    private final SensorEventListener rotationListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // This condition sets the decimation. With accuracy 3, events with count 0, 3, 6 pass,
            // which are the 1st, 4th and 7th. An accuracy of 1 or less passes every event and also
            // keeps 0 out of the modulo.
            if (accuracy <= 1 || sampleCount % accuracy == 0) {
                float[] q = new float[4];
                // The platform writes the quaternion as (w, x, y, z), so the next step moves w to
                // the end. The timestamp is the delivery wall-clock time, and systemTime stays at
                // its -1 default.
                SensorManager.getQuaternionFromVector(q, event.values);
                notifyReading(RotationReading.builder()
                        .timestamp(System.currentTimeMillis())
                        .values(new float[]{q[1], q[2], q[3], q[0]})
                        .accuracy(event.accuracy)
                        .build());
            }
            // The count rises for every event, skipped or not, so the step is measured in raw
            // events.
            sampleCount++;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    private RotationVectorFusedSampler(Context context, int accuracy) {
        this.context = context;
        this.accuracy = accuracy;
        this.type = SensorType.RotationVectorFused;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    }

    /**
     * The first call's context and accuracy fix the instance, and later calls return it unchanged.
     */
    public static RotationVectorFusedSampler getInstance(Context context, int accuracy) {
        if (instance == null) {
            synchronized (RotationVectorFusedSampler.class) {
                if (instance == null) {
                    instance = new RotationVectorFusedSampler(context, accuracy);
                }
            }
        }
        return instance;
    }

    @Override
    public SensorType getType() {
        return type;
    }

    @Override
    public void start() {
        started = true;
        if (accuracy != -1) {
            // Resetting the count makes the first event after each start pass.
            sampleCount = 0;
            sensorManager.registerListener(rotationListener, sensor, SensorManager.SENSOR_DELAY_GAME);
            if (null != listener) {
                listener.onStarted(type);
            }
        }
    }

    @Override
    public void stop() {
        started = false;
        sensorManager.unregisterListener(rotationListener, sensor);
        if (null != listener) {
            listener.onStopped(type);
        }
    }
}
