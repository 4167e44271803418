package com.bramerel.positioning.positioning;

import android.content.Context;

import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * Two instances are equal exactly when their sensor types match. Accuracy, state and listener are
 * ignored.
 */
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public abstract class SensorReading {

    /**
     * accuracy
     */
    @Getter
    protected int accuracy = -1;

    /**
     * sensor type
     */
    @EqualsAndHashCode.Include
    protected SensorType type;

    /**
     * indicates current state
     */
    @Getter
    protected boolean started = false;

    /**
     * listener
     */
    protected Listener listener;

    /**
     * context
     */
    protected Context context;

    /**
     * Get Sensor Type
     *
     * @return SensorType
     */
    public abstract SensorType getType();

    /**
     * start to collect data
     */
    public abstract void start();

    /**
     * stop to collect data
     */
    public abstract void stop();

    /**
     * Listener set
     * @param listener listener to notify
     */
    public void setListener(Listener listener) {
        // Only one listener is held. Setting a new one replaces the old, and null stops
        // notifications.
        this.listener = listener;
    }

    /**
     * notify a new reading to the listener
     *
     * @param SensorSample the new reading
     */
    protected void notifyReading(final SensorSample SensorSample) {
        // Readings are dropped when no listener is set.
        if (null != listener) {
            listener.onReading(SensorSample);
        }
    }

    /**
     * Listener
     */
    public interface Listener {

        /**
         * on stopped to get a reading
         *
         * @param type sensor type
         */
        void onStopped(SensorType type);

        /**
         * on started to get a reading
         *
         * @param type sensor type
         */
        void onStarted(SensorType type);

        /**
         * on a new reading
         *
         * @param SensorSample the new reading
         */
        void onReading(SensorSample SensorSample);
    }
}
