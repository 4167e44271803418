/*
 * Listens to one motion sensor, turns each event into the magnitude of its first three values and
 * keeps the last WINDOW magnitudes. Once the window is full, every event classifies the spread of
 * those magnitudes and sends a MotionStateReading only when the state differs from the last one
 * sent. start resets the window and state and registers the listener; stop unregisters it. The
 * context, accuracy, type, started and listener fields it uses are declared in SensorReading.
 */
package com.bramerel.positioning.positioning;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

/**
 * Tells walking from standing: the spread (standard deviation) of the magnitude of the last
 * WINDOW samples of a motion sensor above THRESHOLD counts as Walking. Each full window after a
 * change of state gives one MotionStateReading.
 */
public class MotionStateSampler extends SensorReading {

    static final int WINDOW = 50;
    static final double THRESHOLD = 0.6;

    private final SensorManager sensorManager;
    private final Sensor sensor;
    /**
     * A commons-math window of size WINDOW keeps only the newest 50 values, dropping the oldest as
     * each one arrives.
     */
    private final DescriptiveStatistics magnitudes = new DescriptiveStatistics(WINDOW);
    /**
     * Reset to null on start, so the first full window after a start always reports.
     */
    private MotionState lastState;

    private final SensorEventListener motionListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            double sum = 0;
            // At most three axes are used; the min guards arrays shorter than three.
            for (int i = 0; i < Math.min(3, event.values.length); i++) {
                // Sum of squares, e.g. a device lying still reads about (0, 0, 9.81) and gives a
                // magnitude of 9.81 on every sample, so the spread stays near 0.
                sum += event.values[i] * event.values[i];
            }
            magnitudes.addValue(Math.sqrt(sum));
            // No decision until 50 samples have arrived, so the first report comes on the 50th
            // event after start.
            if (magnitudes.getN() < WINDOW) {
                return;
            }
            // Standard deviation above 0.6 means Walking; exactly 0.6 still counts as Standing.
            MotionState state = magnitudes.getStandardDeviation() > THRESHOLD ? MotionState.Walking : MotionState.Standing;
            if (state != lastState) {
                lastState = state;
                // The timestamp is wall-clock time at reporting, not the sensor event's own
                // timestamp.
                notifyReading(MotionStateReading.builder()
                        .motionState(state)
                        .accuracy(event.accuracy)
                        .timestamp(System.currentTimeMillis())
                        .build());
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * volatile so that a thread passing the unlocked null check sees a fully built instance.
     */
    private static volatile MotionStateSampler instance;

    /**
     * Package-private so a subclass can pick another sensor type and SensorType.
     */
    MotionStateSampler(Context context, int accuracy, int sensorType, SensorType type) {
        this.context = context;
        this.accuracy = accuracy;
        this.type = type;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.sensor = sensorManager.getDefaultSensor(sensorType);
    }

    /**
     * Double-checked locking: the first caller's context and accuracy fix the instance, and later
     * arguments are ignored.
     */
    public static MotionStateSampler getInstance(Context context, int accuracy) {
        if (instance == null) {
            synchronized (MotionStateSampler.class) {
                if (instance == null) {
                    instance = new MotionStateSampler(context, accuracy, Sensor.TYPE_ACCELEROMETER, SensorType.MotionState);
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
        // With accuracy -1, start only sets started; no listener is registered and onStarted is
        // not called.
        if (accuracy != -1) {
            // Clearing drops samples from an earlier run so they cannot mix with the new window.
            magnitudes.clear();
            lastState = null;
            sensorManager.registerListener(motionListener, sensor, SensorManager.SENSOR_DELAY_GAME);
            if (null != listener) {
                listener.onStarted(type);
            }
        }
    }

    @Override
    public void stop() {
        started = false;
        // Unregisters even when start skipped registration.
        sensorManager.unregisterListener(motionListener, sensor);
        if (null != listener) {
            listener.onStopped(type);
        }
    }
}
