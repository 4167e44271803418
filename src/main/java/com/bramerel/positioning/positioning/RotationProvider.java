/*
 * Singleton that reads the device rotation-vector sensor and passes on orientation as
 * RotationReading samples through the inherited notifyReading. start registers one listener on
 * each sensor in its list. The listener converts matching events to a quaternion, and emitRotation
 * thins the stream by the accuracy value before building a reading. An accuracy of -1 makes start
 * register nothing.
 */
package com.bramerel.positioning.positioning;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

public class RotationProvider extends SensorReading {
    final SensorManager sensorManager;
    /**
     * Registered and unregistered as a group by start and stop.
     */
    final List<Sensor> sensors = new ArrayList<>();
    private static volatile RotationProvider instance;
    private final Quaternion rotation = new Quaternion();
    private int sensorAccuracy;
    /**
     * Counts samples since the last start and drives the thinning in emitRotation.
     */
    private int sampleCount = 0;

    private RotationProvider(Context context, int accuracy){
        this.context = context;
        this.accuracy = accuracy;
        this.type = SensorType.RotationVector;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.sensors.add(sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR));
        this.sensors.add(sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
    }

    private final SensorEventListener listener5 = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Only events whose sensor type matches this provider's SensorType code are converted;
            // others are ignored.
            if (event.sensor.getType() == type.getCode()) {
                float Q[] = new float[4];
                SensorManager.getQuaternionFromVector(Q, event.values);
                // Android returns (w, x, y, z); store as (x, y, z, -w)
                rotation.set(Q[1], Q[2], Q[3], -Q[0]);
                // Kept so that the next reading emitted carries the sensor's reported accuracy
                // status.
                sensorAccuracy = event.accuracy;
                emitRotation(rotation);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    @Override
    public SensorType getType() {
        return type;
    }

    @Override
    public void start() {
        // started becomes true even when accuracy is -1; in that case no sensor is registered and
        // onStarted is not sent.
        started = true;
        if (accuracy != -1) {
            for (Sensor sensor : sensors) {
                sensorManager.registerListener(listener5,
                        sensor, SensorManager.SENSOR_DELAY_GAME);
                // Resetting the count means the first sample after each start is forwarded.
                sampleCount = 0;
            }
            if (this.listener != null) {
                listener.onStarted(type);
            }
        }
    }

    @Override
    public void stop() {
        // Unregisters every sensor whether or not start registered it, and always reports
        // onStopped.
        started = false;
        for (Sensor sensor : sensors)
            sensorManager.unregisterListener(listener5, sensor);
        if (this.listener != null) {
            listener.onStopped(type);
        }
    }

    /**
     * An instance that already exists takes the new accuracy.
     */
    public static RotationProvider getInstance(Context context, int accuracy){
        // Double-checked locking on the volatile field creates a single instance across threads;
        // the context passed in later calls is ignored.
        if(instance == null){
            synchronized (RotationProvider.class){
                if (instance == null){
                    instance = new RotationProvider(context, accuracy);
                }else{
                    instance.accuracy = accuracy;
                }
            }
        } else {
            instance.accuracy = accuracy;
        }
        return instance;
    }

    // Only every n-th sample (n = accuracy) is forwarded as a reading.
    private void emitRotation(Quaternion rotation) {
        // Forwards samples 0, n, 2n, and so on; with accuracy 3 that is samples 0, 3 and 6.
        // An accuracy of 0 or 1 forwards every sample.
        if (accuracy <= 1 || sampleCount % accuracy == 0) {
            // Works on a clone so the sign change does not touch the stored rotation. Negating w
            // undoes the flip made in the listener, so readings carry (x, y, z, w) with Android's
            // sign.
            Vector4 vector4 = rotation.clone();
            vector4.setW(-vector4.getW());

            notifyReading(RotationReading.builder()
                    .timestamp(System.currentTimeMillis())
                    .values(vector4.getValues())
                    .accuracy(sensorAccuracy)
                    .build());
        }
        // Every sample is counted, whether forwarded or not.
        sampleCount++;
    }
}
