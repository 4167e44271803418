package com.bramerel.positioning.positioning;

import com.bramerel.positioning.positioning.model.dto.LatLon;
import com.bramerel.positioning.positioning.model.dto.PositioningResponseBody;

import java.util.Map;

public interface PositioningListener3 {


    /**
     * This is called after a global request that located nothing, with the server's body (its
     * code says why, e.g. out of service) or an error body that carries code 101 or 107.
     */
    void onGlobalLocateFail(PositioningResponseBody globalLocateResponse, long timestamp);

    void onSingleFloorLocateFail(PositioningResponseBody singleFloorResponse, long timestamp);

    /**
     * This is called only for a successful response, one that names a floor.
     */
    void onLocate(LocateMode locateMode, String buildingId, Floor floor,
                  Map<LatLon, Double> distribution, long timestamp);
}
