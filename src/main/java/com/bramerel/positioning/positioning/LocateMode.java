/*
 * Two locate modes, global and single-floor, with no behaviour attached.
 */
package com.bramerel.positioning.positioning;

public enum LocateMode {
    GLOBAL_LOCATE,
    SINGLE_FLOOR_LOCATE
}
