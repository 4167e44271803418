/*
 * Callback through which a location source hands each new PositioningLocation to an observer.
 */
package com.bramerel.positioning.positioning;

public interface LocationListener2 {
    public void onLocation(PositioningLocation location);
}
