package com.bramerel.positioning.positioning;

/**
 * Used to listen to sensor reading data.
 */
public interface ReadingListener
{

    /**
     * invoke when sampling is started
     */
    void onStart();

    /**
     * invoke when a sensor's data is read.
     * @param reading newest sensor reading
     */
    void onReading(SensorSample reading);

    /**
     * invoke when sampling is stopped
     */
    void onStop();
}
