package com.bramerel.positioning.positioning;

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
     * @param SensorReading2 the received reading
     */
    void onReading(SensorReading2 SensorReading2);

    /**
     * on readings done
     */
    void onDone();
}
