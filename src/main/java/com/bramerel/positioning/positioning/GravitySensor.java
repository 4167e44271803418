/*
 * Wraps the device's default gravity sensor as one shared instance that turns each Android sensor
 * event into a GravityReading for the listener set on SensorReading. getInstance creates that
 * instance or updates its accuracy. start registers with SensorManager at game rate when accuracy
 * is not -1, and stop unregisters. The same listener also receives onStarted and onStopped.
 */
package com.bramerel.positioning.positioning;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

public class GravitySensor extends SensorReading {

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
    private final SensorEventListener listener2;

    /**
     * GravitySensor instance
     */
    private static volatile GravitySensor instance;

    /**
     * Only getInstance calls this, so the context and sensor are fixed by the first caller.
     */
    private GravitySensor(Context context, int accuracy) {
        this.context = context;
        this.accuracy = accuracy;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.type = SensorType.Gravity;
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);

        listener2 = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // Forwards only events whose sensor type equals this instance's SensorType code.
                // Values are cloned so the reading keeps its own array. scannedTimestamp backdates
                // wall-clock now by the event's age: an event 20,000,000 ns behind
                // elapsedRealtimeNanos gives now minus 20 ms. systemTime keeps the raw nanosecond
                // value.
                if (event.sensor.getType() == type.getCode()) {
                    notifyReading(
                        GravityReading.builder()
                            .setValues(event.values.clone())
                            .setAccuracy(event.accuracy)
                            .timestamp(System.currentTimeMillis())
                            .scannedTimestamp(System.currentTimeMillis() - (SystemClock.elapsedRealtimeNanos() - event.timestamp) / 1000000L)
                            .systemTime(event.timestamp)
                            .build());
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };
    }

    /**
     * Get GravitySensor instance.
     */
    public static GravitySensor getInstance(final Context context, int accuracy) {
        if (instance == null) {
            synchronized (GravitySensor.class) {
                if (instance == null) {
                    instance = new GravitySensor(context, accuracy);
                }
                else {
                    instance.accuracy = accuracy;
                }
            }
        } else {
            // Later calls ignore the context and only replace accuracy, which start reads the next
            // time it runs.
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
        // With accuracy -1 the sensor is marked started, but nothing is registered and onStarted
        // is not sent.
        if (accuracy != -1) {
            sensorManager.registerListener(listener2, sensor, SensorManager.SENSOR_DELAY_GAME);
            if (null != listener) {
                listener.onStarted(type);
            }
        }
    }

    @Override
    public void stop() {
        started = false;
        // Runs whether or not start registered anything, and always reports onStopped to a set
        // listener.
        sensorManager.unregisterListener(listener2, sensor);
        if (null != listener) {
            listener.onStopped(type);
        }
    }

}
