/*
 * Retrofit description of the route request: endpoints are given by latitude, longitude, building
 * and floor, plus language, door and vehicle options, and the reply comes wrapped in
 * MapServerResult.
 */
package com.bramerel.map.mapxusmap;

import com.bramerel.map.mapxusmap.api.services.model.planning.RouteResponseDto;
import com.bramerel.map.mapxusmap.services.model.MapServerResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Route service of the map server.
 */
public interface RoutePlanningApi {

    /**
     * Parameters are boxed or String so a caller can pass null; Retrofit leaves null query values
     * out of the URL instead of sending them empty.
     */
    @GET("api/v1/route")
    Call<MapServerResult<RouteResponseDto>> planRoute(@Query("fromLat") Double fromLat,
                                                      @Query("fromLon") Double fromLon,
                                                      @Query("fromBuilding") String fromBuilding,
                                                      @Query("fromFloor") String fromFloor,
                                                      @Query("toLat") Double toLat,
                                                      @Query("toLon") Double toLon,
                                                      @Query("toBuilding") String toBuilding,
                                                      @Query("toFloor") String toFloor,
                                                      @Query("locale") String locale,
                                                      @Query("toDoor") Boolean toDoor,
                                                      @Query("vehicle") String vehicle);
}
