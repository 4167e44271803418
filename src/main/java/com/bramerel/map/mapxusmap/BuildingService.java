/*
 * Retrofit interface for the building endpoints of the map server, all returning a MapServerResult
 * that wraps an IndoorBuildingDataResult. Three searches share the same path and filter by either
 * a center point with a distance, a bounding box, or a global flag. The fourth looks up a single
 * building by putting its id into the path.
 */
package com.bramerel.map.mapxusmap;

import com.bramerel.map.mapxusmap.services.model.IndoorBuildingDataResult;
import com.bramerel.map.mapxusmap.services.model.MapServerResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit builds the implementation from these annotations, and each method returns an unexecuted
 * Call that the caller must execute or enqueue; the Double distance is boxed, so a null value
 * leaves that query parameter out.
 */
public interface BuildingService {

    /**
     * 根据中心查询相关建筑
     */
    @GET("api/v1/buildings")
    Call<MapServerResult<IndoorBuildingDataResult>> searchBuildingsByCenter(
        @Query("region") int langKey,
        @Query("keywords") String keywords,
        @Query("center") String center,
        @Query("distance") Double distance,
        @Query("offset") int offset,
        @Query("page") int page
    );

    /**
     * 根据地图边界查询相关建筑
     */
    @GET("api/v1/buildings")
    Call<MapServerResult<IndoorBuildingDataResult>> searchBuildingsByBbox(
        @Query("region") int langKey,
        @Query("keywords") String keywords,
        @Query("bbox") String bbox,
        @Query("offset") int offset,
        @Query("page") int page
    );

    /**
     * 根据建筑Id查询建筑信息
     */
    @GET("api/v1/buildings/{buildingId}")
    Call<MapServerResult<IndoorBuildingDataResult>> getBuildingById(
        @Path("buildingId") String buildingId
    );

    /**
     * 全图查询相关建筑
     */
    @GET("api/v1/buildings")
    Call<MapServerResult<IndoorBuildingDataResult>> searchBuildingsGlobal(
        @Query("region") int langKey,
        @Query("keywords") String keywords,
        @Query("searchGlobal") boolean searchGlobal,
        @Query("offset") int offset,
        @Query("page") int page
    );

}
