package com.bramerel.positioning.positioning;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One step of pedestrian dead reckoning: the heading it was taken in (degrees clockwise from
 * north), the spread of that heading (degrees), its length (meters) and the change of floor it
 * made (0 while walking on one floor).
 */
@Getter
@AllArgsConstructor
public class FloorPosition {
    private final float heading;
    private final float deviation;
    private final double stepLength;
    private final double floorChange;

    /**
     * Bearing of the step in degrees, as GeoMath.destination takes it.
     */
    public double getBearing() {
        return heading;
    }

    /**
     * Length of the step in meters.
     */
    public double getDistance() {
        return stepLength;
    }
}
