package com.bramerel.positioning.positioning;

/**
 * environment is a two-state enumeration telling indoor from outdoor
 */
public enum Environment {
    /**
     * PositionProvider.locate returns one of these two states.
     */
    INDOOR,OUTDOOR;

    Environment(){
    }
}
