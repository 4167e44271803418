package com.bramerel.positioning.positioning;

/**
 * This has one abstract method, so a lambda or method reference can be passed as the listener.
 */
@FunctionalInterface
public interface OnPositionReadingListener {

    /**
     * on position reading listener
     *
     * @param timestamp   time of the reading
     * @param environment detected environment
     */
    void onEnvironmentDetected(long timestamp, Environment environment);
}
