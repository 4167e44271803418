package com.bramerel.map.mapxusmap;

import com.bramerel.map.mapxusmap.api.services.model.poi.PoiCategoryInfo;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiOrientationInfo;
import com.bramerel.map.mapxusmap.services.model.MapServerResult;
import com.bramerel.map.mapxusmap.services.model.PoiInfoDataResult;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * PoiService.
 */
public interface PoiService {


  /**
   * Get the POI detail information by the POI IDs
   *
   * @return PoiInfoDataResult
   */
  @GET("api/v1/pois/{ids}")
  Call<MapServerResult<PoiInfoDataResult>> getPoiById(@Path("ids") String id);


  /**
   * Get all POI categories
   *
   * @return list of PoiCategoryInfo
   */
  @GET("api/v1/categories/pois")
  Call<MapServerResult<List<PoiCategoryInfo>>> getPoiCategories(@Query("buildingId") String buildingId,
                                                                @Query("floor") String floor);


  /**
   * Get POIs by orientation
   *
   * @return list of PoiOrientationInfo
   */

  @GET("api/v1/pois/orientation")
  Call<MapServerResult<List<PoiOrientationInfo>>> getPoiOrientation(@Query("angle") Integer angle,
                                                                    @Query("buildingId") String buildingId,
                                                                    @Query("floor") String floor,
                                                                    @Query("center") String center,
                                                                    @Query("distance") Integer distance,
                                                                    @Query("distanceSearchType")
                                                                            String distanceSearchType);

  /**
   * search by POI name
   *
   * @param keyword       POI name
   * @return PoiInfoDataResult
   */
  @Deprecated
  @GET("api/v1/pois")
  Call<MapServerResult<PoiInfoDataResult>> searchPoisByBbox(@Query("keywords") String keyword,
                                                            @Query("bbox") String bbox,
                                                            @Query("offset") int offset,
                                                            @Query("page") int page);

  /**
   * search by POI name
   *
   * @param keyword       POI name
   * @return PoiInfoDataResult
   */
  @GET("api/v1/pois")
  Call<MapServerResult<PoiInfoDataResult>> searchPoisByCategoryBbox(@Query("category") String category,
                                                                    @Query("keywords") String keyword,
                                                                    @Query("bbox") String bbox,
                                                                    @Query("offset") int offset,
                                                                    @Query("page") int page);

  /**
   * search by POI name
   *
   * @param keyword       POI name
   * @return PoiInfoDataResult
   */
  @Deprecated
  @GET("api/v1/pois")
  Call<MapServerResult<PoiInfoDataResult>> searchPoisByCenter(@Query("keywords") String keyword,
                                                              @Query("center") String center,
                                                              @Query("distance") Integer distance,
                                                              @Query("offset") int offset,
                                                              @Query("page") int page);


  /**
   * search by POI name
   *
   * @param keyword       POI name
   * @return PoiInfoDataResult
   */
  @Deprecated
  @GET("api/v1/pois")
  Call<MapServerResult<PoiInfoDataResult>> searchPoisByCategoryCenter(@Query("category") String category,
                                                                      @Query("keywords") String keyword,
                                                                      @Query("center") String center,
                                                                      @Query("distance") Integer distance,
                                                                      @Query("offset") int offset,
                                                                      @Query("page") int page);

  /**
   * search by poi name
   *
   * @param keyword        search keywords
   * @param buildingId     building id
   * @return PoiInfoDataResult
   */
  @Deprecated
  @GET("api/v1/pois")
  Call<MapServerResult<PoiInfoDataResult>> searchPoisByBuilding(@Query("keywords") String keyword,
                                                                @Query("buildingId") String buildingId,
                                                                @Query("offset") int offset,
                                                                @Query("page") int page);

  /**
   * search by poi name
   *
   * @param keyword        search keywords
   * @param buildingId     building id
   * @param floor          floor id
   * @return PoiInfoDataResult
   */
  @GET("api/v1/pois")
  Call<MapServerResult<PoiInfoDataResult>> searchPoisByCategoryBuilding(@Query("category") String category,
                                                                        @Query("keywords") String keyword,
                                                                        @Query("buildingId") String buildingId,
                                                                        @Query("floor") String floor,
                                                                        @Query("offset") int offset,
                                                                        @Query("page") int page);

  /**
   * search by poi center and building
   *
   * @param keyword        search keywords
   * @param buildingId     building id
   * @return PoiInfoDataResult
   */
  @GET("api/v1/pois")
  Call<MapServerResult<PoiInfoDataResult>> searchPoisByCategoryCenterBuilding(@Query("category") String category,
                                                                              @Query("keywords") String keyword,
                                                                              @Query("center") String center,
                                                                              @Query("buildingId") String buildingId,
                                                                              @Query("sort") String sort,
                                                                              @Query("distance") Integer distance,
                                                                              @Query("offset") int offset,
                                                                              @Query("page") int page);


}
