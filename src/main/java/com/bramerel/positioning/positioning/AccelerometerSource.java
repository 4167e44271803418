/*
 * Turns accelerometer events from the Android sensor service into AccelerometerReading objects and
 * passes each one to notifyReading from the superclass. getInstance keeps one shared instance. The
 * constructor looks up the default accelerometer and builds a listener. start registers that
 * listener at game rate, and stop unregisters it. The accuracy value also switches sampling: with
 * -1, start marks the source started but registers nothing. The context, accuracy, type, started
 * and listener fields come from the superclass.
 */
package com.bramerel.positioning.positioning;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

public class AccelerometerSource extends SensorReading {

    private final SensorManager sensorManager;

    private final Sensor sensor;

    private final SensorEventListener sensorListener;

    private static volatile AccelerometerSource instance;


    public AccelerometerSource(Context context, int accuracy){
        this.context = context;
        this.accuracy = accuracy;
        this.type = SensorType.Accelerometer;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // Only events whose sensor type code matches type, set to Accelerometer in the
                // constructor, become readings.
                if (event.sensor.getType() == type.getCode()) {
                    // event.timestamp is in nanoseconds on the elapsed-realtime clock. The event's
                    // age in ms is (elapsedRealtimeNanos - event.timestamp) / 1,000,000, and that
                    // age is subtracted from wall-clock time to give when the sample was taken.
                    // Example: an event 5,000,000 ns old gives currentTimeMillis minus 5. The
                    // values are cloned so the reading keeps its own copy of the event's array.
                    AccelerometerReading reading =
                            AccelerometerReading.builder()
                                    .setValues(event.values.clone())
                                    .setAccuracy(event.accuracy)
                                    .timestamp(System.currentTimeMillis())
                                    .scannedTimestamp(System.currentTimeMillis()
                                            - (SystemClock.elapsedRealtimeNanos() - event.timestamp) / 1000000)
                                    .systemTime(event.timestamp)
                                    .build();
                    notifyReading(reading);
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };
    }

    @Override
    public SensorType getType() {
        return type;
    }

    /**
     * 注册监听并开始采样
     */
    @Override
    public void start() {
        // started is set even when accuracy is -1. In that case nothing is registered and
        // onStarted is not called.
        started = true;
        if (accuracy != -1) {
            sensorManager.registerListener(sensorListener,
                    sensor,
                    SensorManager.SENSOR_DELAY_GAME);

            if (listener != null) {
                listener.onStarted(type);
            }
        }
    }

    /**
     * 停止监听并结束采样
     */
    @Override
    public void stop() {
        // Always reports onStopped, even if start registered nothing.
        started = false;
        sensorManager.unregisterListener(sensorListener, sensor);
        if (listener != null) {
            listener.onStopped(type);
        }
    }

    /**
     * Creates the instance lazily with double-checked locking on the volatile field. Once an
     * instance exists, the context argument is ignored and only accuracy is overwritten, so any
     * caller can change the sampling switch of the shared source.
     */
    public static AccelerometerSource getInstance(Context context, int accuracy) {
        if (instance == null) {
            synchronized (AccelerometerSource.class) {
                if(instance == null) {
                    instance = new AccelerometerSource(context, accuracy);
                }
                else{
                    instance.accuracy = accuracy;
                }
            }
        } else {
            instance.accuracy = accuracy;
        }
        return instance;
    }
}
