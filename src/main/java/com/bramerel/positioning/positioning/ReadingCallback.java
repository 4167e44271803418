package com.bramerel.positioning.positioning;

import com.bramerel.positioning.positioning.api.ErrorInfo;

/**
 * get readings
 */
public interface ReadingCallback {

    /**
     * on an error while getting readings
     *
     * @param errorInfo error details
     */
    void onError(ErrorInfo errorInfo);

    /**
     * on receive Reading
     * @param SensorSample the received reading
     */
    void onReading(SensorSample SensorSample);

    /**
     * on readings done
     */
    void onDone();

    /**
     * the hook to run when the readings show a change of floor
     *
     * @param callback run on the reading's thread
     */
    void setCallback(Runnable callback);

    /**
     * start to watch the readings
     */
    void start();

    /**
     * on a new pressure reading
     * @param SensorSample a PressureReading
     */
    void onPressureReading(SensorSample SensorSample);
}
