/*
 * Wraps the device's default magnetic field sensor as one shared instance that turns each Android
 * sensor event into a MagneticFieldReading for the listener set on SensorReading. getInstance
 * creates that instance or updates its accuracy. start registers with SensorManager at game rate
 * when accuracy is not -1, and stop unregisters and reports onStopped.
 */
package com.bramerel.positioning.positioning;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

public class MagneticFieldSensor extends SensorReading {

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
    private final SensorEventListener listener4;

    /**
     * MagneticFieldSensor instance
     */
    private static volatile MagneticFieldSensor instance;

    /**
     * Only getInstance calls this, so the first caller's context decides the sensor manager and
     * sensor.
     */
    private MagneticFieldSensor(Context context, int accuracy) {
        this.context = context;
        this.accuracy = accuracy;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.type = SensorType.MagneticField;
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        listener4 = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // Only events whose sensor type matches this instance's SensorType code become
                // readings. timestamp is wall-clock now, and scannedTimestamp subtracts the
                // event's age. With an event 8,000,000 ns behind elapsedRealtimeNanos, that is now
                // minus 8 ms. systemTime keeps nanoseconds, and the values are cloned so the
                // reading owns its array.
                if (event.sensor.getType() == type.getCode()) {
                    notifyReading(
                        MagneticFieldReading.builder()
                            .setValues(event.values.clone())
                            .setAccuracy(event.accuracy)
                            .timestamp(System.currentTimeMillis())
                            .scannedTimestamp(System.currentTimeMillis() - (SystemClock.elapsedRealtimeNanos() - event.timestamp) / 1000000L)
                            .systemTime(event.timestamp)
                            .build());
                }
            }

            // Accuracy changes are not tracked here; each reading carries the accuracy of its own
            // event instead.
            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };
    }

    /**
     * Get MagneticFieldSensor instance.
     */
    public static MagneticFieldSensor getInstance(final Context context, int accuracy) {
        if (instance == null) {
            synchronized (MagneticFieldSensor.class) {
                if (instance == null) {
                    instance = new MagneticFieldSensor(context, accuracy);
                }
                else {
                    instance.accuracy = accuracy;
                }
            }
        } else {
            // Later calls only replace accuracy, which takes effect on the next start.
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
        // With accuracy -1 the sensor is marked started, but it is not registered and onStarted is
        // not sent.
        if (accuracy != -1) {
            sensorManager.registerListener(listener4, sensor, SensorManager.SENSOR_DELAY_GAME);
            if (null != listener) {
                listener.onStarted(type);
            }
        }
    }

    @Override
    public void stop() {
        started = false;
        sensorManager.unregisterListener(listener4, sensor);
        if (null != listener) {
            listener.onStopped(type);
        }
    }

}
