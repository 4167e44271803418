package com.bramerel.map.mapxusmap.api.map;

/**
 * An invalid argument given to the map SDK.
 */
public class BramerelMapException extends Exception {
    public BramerelMapException(String message) {
        super(message);
    }
}
