package com.bramerel.positioning.positioning;

import com.bramerel.positioning.positioning.model.dto.LatLon;
import com.bramerel.positioning.positioning.model.dto.PositioningResponseBody;

import java.util.Map;

public interface PositioningListener3 {


    /**
     * This is called after every global request, with the raw body or an error body that carries
     * code 101 or 107.
     */
    void onGlobalResult(PositioningResponseBody globalLocateResponse, long timestamp);

    void onSingleFloorResult(PositioningResponseBody singleFloorResponse, long timestamp);

    /**
     * This is called only for a successful response, before the matching raw-result callback.
     */
    void onLocate(LocateMode locateMode, String buildingId, Floor floor,
                  Map<LatLon, Double> distribution, long timestamp);
}
