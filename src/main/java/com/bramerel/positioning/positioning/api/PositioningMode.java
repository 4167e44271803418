package com.bramerel.positioning.positioning.api;

/**
 * How often Wi-Fi is scanned from API 29 on: NORMAL every 32 s, which the system's scan
 * throttling allows in the background; FAST every 7 s, for a foreground app whose user walks.
 */
public enum PositioningMode {
    NORMAL,
    FAST
}
