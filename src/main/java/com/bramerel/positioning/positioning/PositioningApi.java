package com.bramerel.positioning.positioning;

import com.bramerel.positioning.positioning.model.dto.PositioningRequestBody;
import com.bramerel.positioning.positioning.model.dto.PositioningResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The positioning server: a Wi-Fi scan in, the building, floor and position distribution out.
 * Relative to the base URL of R.string.bts_url_prefix + R.string.bts_url_suffix.
 */
public interface PositioningApi {
    @POST("locate")
    Call<PositioningResponseBody> locate(@Body PositioningRequestBody body);
}
