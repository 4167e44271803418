/*
 * Barometer sampler held as one shared instance: it listens to the default pressure sensor and
 * turns each matching event into a PressureReading, which it hands to the inherited notifyReading.
 * getInstance builds the instance on the first call, and later calls only overwrite accuracy.
 * start and stop set the inherited started flag, register or unregister the platform listener, and
 * tell the inherited listener, if one is set. An accuracy of -1 leaves start without any
 * registration.
 */
package com.bramerel.positioning.positioning;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Barometer sampler: every pressure event (hPa) becomes a PressureReading.
 */
public class PressureSampler extends SensorReading {

    private final SensorManager sensorManager;

    private final Sensor sensor;

    private final SensorEventListener pressureListener;

    private static volatile PressureSampler instance;

    private PressureSampler(Context context, int accuracy) {
        this.context = context;
        this.accuracy = accuracy;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.type = SensorType.Pressure;
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);

        pressureListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // Only events whose sensor type equals the code of this sampler's SensorType are
                // forwarded, and the rest are dropped.
                if (event.sensor.getType() == type.getCode()) {
                    // event.timestamp is in nanoseconds on the elapsed-realtime clock, so its age
                    // is subtracted from the wall clock. For example, with currentTimeMillis
                    // 1,000,000, elapsedRealtimeNanos 5,000,000,000 and an event at 4,800,000,000,
                    // the age is 200 ms, so timestamp becomes 999,800 and systemTime becomes
                    // 4,800. Cloning keeps the reading's values apart from the event's array.
                    notifyReading(
                        PressureReading.builder()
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
     * This is double-checked locking on the volatile field. Whichever branch finds an existing
     * instance, the new accuracy replaces the old one and the context is ignored.
     */
    public static PressureSampler getInstance(final Context context, int accuracy) {
        if (instance == null) {
            synchronized (PressureSampler.class) {
                if (instance == null) {
                    instance = new PressureSampler(context, accuracy);
                }
                else {
                    instance.accuracy = accuracy;
                }
            }
        } else {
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
        // With accuracy -1, started is still set true, but no sensor is registered and onStarted
        // is not sent.
        if (accuracy != -1) {
            sensorManager.registerListener(pressureListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            if (null != listener) {
                listener.onStarted(type);
            }
        }
    }

    @Override
    public void stop() {
        started = false;
        // Unregistering and onStopped happen on every call, even when start registered nothing.
        sensorManager.unregisterListener(pressureListener, sensor);
        if (null != listener) {
            listener.onStopped(type);
        }
    }
}
