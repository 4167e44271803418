/*
 * Wraps the device's default gyroscope as one shared instance that turns each Android sensor event
 * into a GyroscopeReading for the listener set on SensorReading. getInstance creates that instance
 * or updates its accuracy. start registers at game rate only when accuracy is not -1, and stop
 * unregisters and reports onStopped.
 */
package com.bramerel.positioning.positioning;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

public class GyroscopeSensor extends SensorReading {

    /**
     * SensorManager
     */
    private final SensorManager sensorManager;

    /**
     * Sensor
     */
    private final Sensor sensor;

    /**
     * Sensor Event Listener
     */
    private final SensorEventListener listener3;

    /**
     * GyroscopeSensor instance
     */
    private static volatile GyroscopeSensor instance;

    private GyroscopeSensor(Context context, int accuracy) {
        this.context = context;
        this.accuracy = accuracy;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.type = SensorType.Gyroscope;
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

        listener3 = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // Unlike the gravity and magnetic readings, timestamp itself is the backdated
                // wall-clock time. With now at 1,000,000 ms and an event 30,000,000 ns old, it is
                // 999,970. systemTime is the event time cut from nanoseconds to milliseconds, and
                // the values are cloned so the reading owns them.
                if (event.sensor.getType() == type.getCode()) {
                    notifyReading(
                        GyroscopeReading.builder()
                            .setValues(event.values.clone())
                            .setAccuracy(event.accuracy)
                            .timestamp(System.currentTimeMillis() - (SystemClock.elapsedRealtimeNanos() - event.timestamp) / 1000000L)
                            .systemTime(event.timestamp / 1000000L)
                            .build());
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };
    }

    /**
     * Get GyroscopeSensor instance.
     */
    public static GyroscopeSensor getInstance(final Context context, int accuracy) {
        if (instance == null) {
            synchronized (GyroscopeSensor.class) {
                if (instance == null) {
                    instance = new GyroscopeSensor(context, accuracy);
                }
                else {
                    instance.accuracy = accuracy;
                }
            }
        } else {
            // Once the instance exists, only accuracy changes; a different context passed here has
            // no effect.
            instance.accuracy = accuracy;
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
        // Accuracy -1 leaves the sensor marked started, but unregistered and without an onStarted
        // call.
        if (accuracy != -1) {
            sensorManager.registerListener(listener3, sensor, SensorManager.SENSOR_DELAY_GAME);
            if (null != listener) {
                listener.onStarted(type);
            }
        }
    }

    @Override
    public void stop() {
        started = false;
        // Always reports onStopped to a set listener, even if start never registered.
        sensorManager.unregisterListener(listener3, sensor);
        if (null != listener) {
            listener.onStopped(type);
        }
    }

}
