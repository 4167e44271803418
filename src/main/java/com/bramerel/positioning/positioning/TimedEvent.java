/*
 * Immutable holder for one timestamp given at construction, with a private version field fixed at
 * 1.
 */
package com.bramerel.positioning.positioning;

public class TimedEvent {

    private int version = 1;

    private long timestamp;

    public TimedEvent(long timestamp){
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
