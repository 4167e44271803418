package com.bramerel.positioning.positioning;

/**
 * Asks a scanner for a scan outside its own schedule.
 */
public interface ScanCallback {
    void scan();
}
