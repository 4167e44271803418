package com.bramerel.positioning.positioning;

public abstract class PositionProvider {

    /**
     * determines the indoor / outdoor environment for the given reading
     */
    public abstract Environment locate(GnssReading reading);
}
