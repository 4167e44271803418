package com.bramerel.positioning.positioning.api;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Options of a positioning client. Without one the client runs in PositioningMode.NORMAL.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class BramerelPositioningOption {
    private PositioningMode positioningMode = PositioningMode.NORMAL;
}
