package com.bramerel.map.mapxusmap;

import com.bramerel.map.mapxusmap.services.model.CacheVersionDto;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Cache control service of the map server.
 */
public interface CacheVersionApi {

    @GET("version")
    Call<CacheVersionDto> getCacheVersion();
}
