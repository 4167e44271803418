package com.bramerel.positioning.positioning.model.dto;

import com.bramerel.positioning.positioning.api.BramerelFloor;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Answer of a locate request: a code and message, and on success the building, its floors (the
 * first is the one located) and the position distribution.
 */
@Getter
@Builder
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class PositioningResponseBody {
    private Integer code;
    private String message;
    private String buildingId;
    private List<BramerelFloor> floors;
    private List<LatLon> latLons;
}
