/*
 * Lists the two motion states that a MotionStateReading can carry.
 */
package com.bramerel.positioning.positioning;

public enum MotionState {

    /**
     * Walking, Standing
     */
    Walking("Walking"),
    Standing("Standing");

    MotionState(String desc) {
    }

}
