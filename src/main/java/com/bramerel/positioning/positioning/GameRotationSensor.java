/*
 * Streams game rotation vector readings. The listener turns each matching event into a quaternion
 * with w last and negated, records its accuracy, and calls updateRotation. updateRotation flips w
 * back and emits every accuracy-th sample through notifyReading. One shared instance comes from
 * getInstance, and start registers the listener unless accuracy is -1.
 */
package com.bramerel.positioning.positioning;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

public class GameRotationSensor extends SensorReading {

    /**
     * Volatile so double-checked locking publishes a fully built object.
     */
    public static volatile GameRotationSensor instance;

    /**
     * Accuracy of the latest event, attached to each reading.
     */
    public int sensorAccuracy;

    public final Quaternion rotation = new Quaternion();

    public final List<Sensor> sensors = new ArrayList<>();
    public final SensorManager sensorManager;

    public final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Only events whose type code matches this sensor's type are handled.
            if (event.sensor.getType() == type.getCode()) {
                final float[] gyro = new float[4];
                SensorManager.getQuaternionFromVector(gyro, event.values);
                // 四元数的w在最后，但是官方文档给的是w在第一位
                rotation.set(gyro[1], gyro[2], gyro[3], -gyro[0]);
                sensorAccuracy = event.accuracy;

                updateRotation(rotation);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Creates the instance once. Later calls overwrite its accuracy, changing the decimation step
     * of a running sensor.
     */
    public static GameRotationSensor getInstance(Context context, int accuracy) {
        if (instance == null) {
            synchronized (GameRotationSensor.class) {
                if (instance == null) {
                    instance = new GameRotationSensor(context, accuracy);
                } else {
                    instance.accuracy = accuracy;
                }
            }
        } else {
            instance.accuracy = accuracy;
        }

        return instance;
    }

    public GameRotationSensor(Context context, int accuracy) {
        this.context = context;
        this.accuracy = accuracy;
        type = SensorType.GameRotationVector;

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Only the default game rotation vector sensor is registered.
        sensors.add(sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR));
    }

    @Override
    public void start() {
        started = true;

        // An accuracy of -1 leaves the sensor marked started, with nothing registered and no
        // notification.
        if (accuracy != -1) {
            for (Sensor sensor : sensors) {
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_GAME);
                sampleCount = 0;
            }

            if (listener != null) {
                listener.onStarted(getType());
            }
        }
    }

    @Override
    public void stop() {
        started = false;
        for (Sensor sensor : sensors) {
            sensorManager.unregisterListener(sensorListener, sensor);
        }

        if (listener != null) {
            listener.onStopped(getType());
        }
    }

    @Override
    public SensorType getType() {
        return type;
    }

    public int sampleCount = 0;

    public final void updateRotation(final Quaternion rotation) {
        // Emits every accuracy-th sample; an accuracy of 0 or 1 emits every sample.
        if (accuracy <= 1 || sampleCount % accuracy == 0) {
            Vector4 vector4 = rotation.clone();
            // Restores the platform sign of w before emitting.
            vector4.setW(-vector4.getW());

            GameRotationVectorReading reading = GameRotationVectorReading.builder()
                    .timestamp(System.currentTimeMillis())
                    .values(vector4.getValues())
                    .accuracy(sensorAccuracy)
                    .build();

            notifyReading(reading);
        }

        sampleCount++;
    }
}
