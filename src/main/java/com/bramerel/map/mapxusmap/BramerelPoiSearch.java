/*
 * Runs point-of-interest queries against a map server over HTTP and hands each answer to one
 * registered listener. init builds a Retrofit PoiService from the configured server URL. It has to
 * run before any search, because every search calls poiService without a check. Each search
 * validates its option and the listener, builds a Retrofit call on the calling thread, and
 * executes it on the network executor. It then converts the response with one of the private
 * convert methods and posts the result to the listener through the main-thread executor. HTTP
 * errors, non-zero server codes and parsing exceptions all reach the listener as a result with
 * status 1 and RESULT_NOT_FOUND, never as a thrown exception.
 */
package com.bramerel.map.mapxusmap;

import com.bramerel.map.mapxusmap.api.services.PoiSearch;
import com.bramerel.map.mapxusmap.api.services.interfaces.IPoiSearch;
import com.bramerel.map.mapxusmap.api.services.model.BoundSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.DetailSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.InBuildingSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.NearbySearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PagingSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiBoundSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiCategorySearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiInBuildingSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiNearbySearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiOrientationSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.SearchResult;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiCategoryInfo;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiCategoryResult;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiDetailResult;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiInfo;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiOrientationInfo;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiOrientationResult;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiResult;
import com.bramerel.map.mapxusmap.services.model.MapServerResult;
import com.bramerel.map.mapxusmap.services.model.PoiInfoDataResult;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The nine public search entry points follow one pattern and differ mainly in which PoiService
 * endpoint they call, which option fields they send and which listener callback receives the
 * result.
 */
public class BramerelPoiSearch implements IPoiSearch {

    private static final String TAG = "PoiSearchImpl";
    /**
     * Null until setPoiSearchResultListener is called. Every search returns false while it is
     * null, so no request is sent without a receiver.
     */
    private PoiSearch.PoiSearchResultListener listener;
    /**
     * Assigned only by init. A search called before init dereferences null and throws on the
     * caller's thread instead of reporting through the listener.
     */
    private PoiService poiService;
    /**
     * Supplies the two executors used by every search: getNetworkIO for the blocking call.execute
     * and getMainThread for the listener callback.
     */
    private AppExecutors taskRunner = new AppExecutors();

    @Override
    public void init() {
        OkHttpClient httpClient = HttpClientFactory.newHttpClient(true);

        // The base URL is read once here, so a later change in StyleConfigManager takes effect
        // only if init runs again. The Gson converter parses each JSON body into the
        // MapServerResult type declared by the matching PoiService method.
        Retrofit retrofit = new Retrofit.Builder()
            .client(httpClient)
            .baseUrl(StyleConfigManager.getInstance().getMapServerUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .build();

        poiService = retrofit.create(PoiService.class);
    }

    /**
     * A true return only means the request was queued; the outcome arrives later through
     * onGetPoiByOrientationResult. A false return means nothing was sent and no callback will
     * follow.
     */
    @Override
    public boolean searchByOrientation(PoiOrientationSearchOption option) {

        if (option == null) {
            return false;
        }

        if (listener == null) {
            return false;
        }

        // Longitude comes first. For example, lon 114.17 and lat 22.3 give "114.17,22.3". Building
        // id and floor come from the same indoor point.
        String location =
            option.mIndoorLatLng.getLon() + "," + option.mIndoorLatLng.getLat();
        // The Call is built on the caller's thread, so only the blocking execute runs on the
        // network executor.
        final Call<MapServerResult<List<PoiOrientationInfo>>> call = poiService.getPoiOrientation(
            option.mOrientation, option.mIndoorLatLng.getBuildingId(),
            option.mIndoorLatLng.getFloor(), location, option.mMeterRadius, option.mSearchType);

        taskRunner.getNetworkIO().execute(new Runnable() {
            @Override
            public void run() {
                PoiOrientationResult result = null;
                try {
                    Response<MapServerResult<List<PoiOrientationInfo>>> response = call.execute();
                    // Transport errors and exceptions thrown during conversion, such as a
                    // NullPointerException on a missing body, both land in the catch below.
                    result = convertPoiOrientationResult(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure still produces a normal result object, so the listener handles one
                    // shape for both outcomes and tells them apart by status.
                    result = new PoiOrientationResult();
                    result.status = 1;
                    result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                } finally {
                    // The finally block posts whether conversion succeeded or failed. The value is
                    // copied to a final local because the anonymous Runnable can only capture
                    // effectively final variables.
                    final PoiOrientationResult finalResult = result;
                    taskRunner.getMainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            // The listener field is read when this task runs on the main thread,
                            // not when the search was started.
                            listener.onGetPoiByOrientationResult(finalResult);
                        }
                    });
                }
            }
        });

        return true;
    }

    /**
     * Keyword search limited to a map bound. The bound passes through BoundsConverter and
     * BboxUtils to become the bbox text the endpoint takes, and page size and number are sent as
     * given.
     */
    @Override
    @Deprecated
    public boolean searchInBound(final BoundSearchOption option) {
        if (option == null) {
            return false;
        }

        if (listener == null) {
            return false;
        }

        String bbox = BboxUtils.formatBbox(BoundsConverter.toBbox(option.mBound));

        final Call<MapServerResult<PoiInfoDataResult>> call = poiService.searchPoisByBbox(
            option.mKeyword, bbox, option.mPageCapacity, option.mPageNum);

        taskRunner.getNetworkIO().execute(new Runnable() {
            @Override
            public void run() {
                PoiResult result = null;
                try {
                    Response<MapServerResult<PoiInfoDataResult>> response = call.execute();
                    // The option is passed on so convertPoiResult can copy its page size and page
                    // number into the result.
                    result = convertPoiResult(response, option);
                } catch (Exception e) {
                    result = new PoiResult();
                    result.status = 1;
                    result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                } finally {
                    final PoiResult finalResult = result;
                    taskRunner.getMainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            listener.onGetPoiResult(finalResult);
                        }
                    });
                }
            }
        });

        return true;
    }

    /**
     * Radius search around a plain latitude/longitude, with no building, floor or category filter.
     */
    @Override
    @Deprecated
    public boolean searchNearby(final NearbySearchOption option) {
        if (option == null) {
            return false;
        }

        if (listener == null) {
            return false;
        }

        // Same longitude-then-latitude order as the orientation search.
        String location = option.mLocation.longitude + "," + option.mLocation.latitude;

        final Call<MapServerResult<PoiInfoDataResult>> call = poiService.searchPoisByCenter(option.mKeyword,
            location, option.mRadius, option.mPageCapacity, option.mPageNum);

        taskRunner.getNetworkIO().execute(new Runnable() {
            @Override
            public void run() {
                PoiResult result = null;
                try {
                    Response<MapServerResult<PoiInfoDataResult>> response = call.execute();
                    result = convertPoiResult(response, option);
                } catch (Exception e) {
                    result = new PoiResult();
                    result.status = 1;
                    result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                } finally {
                    final PoiResult finalResult = result;
                    taskRunner.getMainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            listener.onGetPoiResult(finalResult);
                        }
                    });
                }
            }
        });

        return true;
    }

    /**
     * Fetches the categories present on one floor of one building. Results go to
     * onPoiCategoriesResult, not onGetPoiResult.
     */
    @Override
    public boolean searchPoiCategoryInBuilding(final PoiCategorySearchOption option) {
        if (option == null) {
            return false;
        }

        if (listener == null) {
            return false;
        }

        final Call<MapServerResult<List<PoiCategoryInfo>>> call =
            poiService.getPoiCategories(option.mBuildingId, option.mFloor);

        taskRunner.getNetworkIO().execute(new Runnable() {
            @Override
            public void run() {
                PoiCategoryResult result = null;
                try {
                    Response<MapServerResult<List<PoiCategoryInfo>>> response = call.execute();
                    result = convertPoiCategoryResult(response);
                } catch (Exception e) {
                    result = new PoiCategoryResult();
                    result.status = 1;
                    result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                } finally {
                    final PoiCategoryResult finalResult = result;
                    taskRunner.getMainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPoiCategoriesResult(finalResult);
                        }
                    });
                }
            }
        });

        return true;
    }

    /**
     * Looks up one or several POIs by id. A non-null single id takes precedence over the list.
     */
    @Override
    public boolean searchPoiDetail(final DetailSearchOption option) {
        if (option == null) {
            return false;
        }

        if (listener == null) {
            return false;
        }

        String ids = option.id;
        if (ids == null) {
            // The list's toString output is turned into comma-separated text. For example, [p1,
            // p2] prints as "[p1, p2]", and the regex strips the brackets, the spaces and every
            // occurrence of the text null, leaving "p1,p2". If ids is also null, this throws on
            // the caller's thread.
            ids = option.ids.toString().replaceAll("(?:\\[|null|\\]| +)", "")
                .trim();
        }

        final Call<MapServerResult<PoiInfoDataResult>> call =
            poiService.getPoiById(ids);

        taskRunner.getNetworkIO().execute(new Runnable() {
            @Override
            public void run() {
                PoiDetailResult result = null;
                try {
                    Response<MapServerResult<PoiInfoDataResult>> response = call.execute();
                    // The detail converter ignores paging, so no option is passed.
                    result = convertPoiDetailResult(response);
                } catch (Exception e) {
                    result = new PoiDetailResult();
                    result.status = 1;
                    result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                } finally {
                    final PoiDetailResult finalResult = result;
                    taskRunner.getMainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            listener.onGetPoiDetailResult(finalResult);
                        }
                    });
                }
            }
        });

        return true;
    }

    /**
     * Keyword search across a whole building with no floor or category filter, paged by the
     * option's capacity and page number.
     */
    @Override
    @Deprecated
    public boolean searchPoiInBuilding(final InBuildingSearchOption option) {
        if (option == null) {
            return false;
        }

        if (listener == null) {
            return false;
        }

        final Call<MapServerResult<PoiInfoDataResult>> call =
            poiService.searchPoisByBuilding(option.mKeyword, option.mBuildingId,
                option.mPageCapacity, option.mPageNum);

        taskRunner.getNetworkIO().execute(new Runnable() {
            @Override
            public void run() {
                PoiResult result = null;
                try {
                    Response<MapServerResult<PoiInfoDataResult>> response = call.execute();
                    result = convertPoiResult(response, option);
                } catch (Exception e) {
                    result = new PoiResult();
                    result.status = 1;
                    result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                } finally {
                    final PoiResult finalResult = result;
                    taskRunner.getMainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            listener.onGetPoiResult(finalResult);
                        }
                    });
                }
            }
        });

        return true;
    }

    @Override
    public void setPoiSearchResultListener(
        PoiSearch.PoiSearchResultListener listener) {
        // Replacing or clearing the listener also changes where results of searches already in
        // flight are delivered.
        this.listener = listener;
    }

    /**
     * A non-2xx response or a non-zero server code gives status 1. Otherwise status is 0 and the
     * list is stored, with an empty list stored as null, so the listener checks only for null.
     */
    private PoiOrientationResult convertPoiOrientationResult(Response<MapServerResult<List<PoiOrientationInfo>>> response)
        throws Exception {
        PoiOrientationResult result = new PoiOrientationResult();

        if (response.isSuccessful()) {
            // A successful response with no body leaves serverResult null. getCode then throws,
            // and the caller's catch turns that into the not-found result.
            MapServerResult<List<PoiOrientationInfo>> serverResult = response.body();
            String.format("convertPoiOrientationResult: query poi by ori return:%s", serverResult);

            if (serverResult.getCode() != 0) {
                result.status = 1;
                result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                return result;
            }

            result.status = 0;

            List<PoiOrientationInfo> poiOrientationInfos = serverResult.getResult();
            if (poiOrientationInfos == null || poiOrientationInfos.isEmpty()) {
                result.setPoiOrientationInfos(null);
            } else {
                result.setPoiOrientationInfos(poiOrientationInfos);
            }

        } else {
            // Reading the error body can throw IOException; the declared throws Exception passes
            // it to the caller's catch, which gives the same status 1 outcome.
            String.format("convertPoiOrientationResult: execute fail %s", response.errorBody().string());

            result.status = 1;
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            return result;
        }

        return result;

    }

    /**
     * For a detail lookup, status 0 with no POIs sets both poiInfo and the list to null. Otherwise
     * poiInfo is the first POI returned and the list holds all of them. For example, ids p1,p2
     * answered with two POIs give poiInfo set to the first and a poiList of two.
     */
    private PoiDetailResult convertPoiDetailResult(Response<MapServerResult<PoiInfoDataResult>> response)
        throws Exception {
        PoiDetailResult result = new PoiDetailResult();

        if (response.isSuccessful()) {
            MapServerResult<PoiInfoDataResult> serverResult = response.body();
            String.format("convertPoiDetailResult: query poi return:%s", serverResult);

            if (serverResult.getCode() != 0) {
                result.status = 1;
                result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                return result;
            }

            result.status = 0;

            // A null data object from getResult throws here and becomes the caller's failure
            // result.
            List<PoiInfo> poiInfos = serverResult.getResult().getPois();
            if (poiInfos == null || poiInfos.isEmpty()) {
                result.setPoiInfo(null);
                result.setPoiList(null);
            } else {
                result.setPoiInfo(poiInfos.get(0));
                result.setPoiList(poiInfos);
            }
        } else {
            String.format("convertPoiDetailResult: execute fail %s", response.errorBody().string());

            result.status = 1;
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            return result;
        }

        return result;
    }

    /**
     * Shared by every keyword and category search. Page size and page number come from the request
     * option, and only the total count comes from the server.
     */
    private PoiResult convertPoiResult(Response<MapServerResult<PoiInfoDataResult>> response,
        PagingSearchOption searchOption) throws Exception {
        PoiResult result = new PoiResult();

        if (response.isSuccessful()) {
            MapServerResult<PoiInfoDataResult> serverResult = response.body();

            if (serverResult.getCode() != 0) {
                result.status = 1;
                result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                return result;
            }

            result.status = 0;

            PoiInfoDataResult poiInfoDataResult = serverResult.getResult();

            List<PoiInfo> poiInfos = poiInfoDataResult.getPois();
            // A null pois list throws here, which the caller reports as RESULT_NOT_FOUND. An empty
            // list passes through as an empty list, unlike the detail and orientation converters,
            // which store null.
            for (PoiInfo poi : poiInfos) {
                // Applies the Chinese locale key rewrite to each POI's name map before the result
                // reaches the listener.
                normalizeChineseLocaleKeys(poi.getName());
            }

            result.setCurrentPageCapacity(searchOption.mPageCapacity);
            result.setCurrentPageNum(searchOption.mPageNum);
            // Total pages come from PageCounter, using the server's total and the page size that
            // was requested rather than the number of POIs returned.
            result.setTotalPageNum(PageCounter.pageCount(poiInfoDataResult.getTotal(), searchOption.mPageCapacity));
            result.setTotalNum(poiInfoDataResult.getTotal());
            result.setPoiInfo(poiInfos);
        } else {
            String.format("convertPoiResult: query pois execute fail %s", response.errorBody().string());

            result.status = 1;
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            return result;
        }

        return result;
    }

    /**
     * Total is the size of the returned list; for example, five categories give total 5. An empty
     * or missing list gives a null result and total 0, still with status 0.
     */
    private PoiCategoryResult convertPoiCategoryResult(
        Response<MapServerResult<List<PoiCategoryInfo>>> response)
        throws Exception {
        PoiCategoryResult result = new PoiCategoryResult();

        if (response.isSuccessful()) {
            MapServerResult<List<PoiCategoryInfo>> serverResult = response.body();
            String.format("convertPoiCategoryResult: query poi category return:%s",
                serverResult);

            if (serverResult.getCode() != 0) {
                result.status = 1;
                result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                return result;
            }

            result.status = 0;

            List<PoiCategoryInfo> poiCategoryInfos = serverResult.getResult();
            if (poiCategoryInfos == null || poiCategoryInfos.isEmpty()) {
                result.setResult(null);
                result.setTotal(0);
            } else {
                result.setResult(poiCategoryInfos);
                result.setTotal(poiCategoryInfos.size());
            }
        } else {
            String.format("convertPoiCategoryResult: execute fail %s",
                response.errorBody().string());

            result.status = 1;
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            return result;
        }

        return result;
    }

    @Override
    public void destory() {

    }

    /**
     * Category and keyword search on one floor of a building. Java picks this overload or the
     * deprecated one by the option's static type.
     */
    @Override
    public boolean searchPoiInBuilding(final PoiInBuildingSearchOption option) {
        if (option == null) {
            return false;
        }

        if (listener == null) {
            return false;
        }

        final Call<MapServerResult<PoiInfoDataResult>> call =
            poiService.searchPoisByCategoryBuilding(option.mCategory, option.mKeyword, option.mBuildingId,
                option.mFloor, option.mPageCapacity, option.mPageNum);

        taskRunner.getNetworkIO().execute(new Runnable() {
            @Override
            public void run() {
                PoiResult result = null;
                try {
                    Response<MapServerResult<PoiInfoDataResult>> response = call.execute();
                    result = convertPoiResult(response, option);
                } catch (Exception e) {
                    result = new PoiResult();
                    result.status = 1;
                    result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                } finally {
                    final PoiResult finalResult = result;
                    taskRunner.getMainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            listener.onGetPoiResult(finalResult);
                        }
                    });
                }
            }
        });

        return true;
    }

    /**
     * Same bbox conversion as the deprecated bound search, plus a category filter sent to a
     * separate endpoint.
     */
    @Override
    public boolean searchInBound(final PoiBoundSearchOption option) {
        if (option == null) {
            return false;
        }

        if (listener == null) {
            return false;
        }

        String bbox = BboxUtils.formatBbox(BoundsConverter.toBbox(option.mBound));

        final Call<MapServerResult<PoiInfoDataResult>> call =
            poiService.searchPoisByCategoryBbox(option.mCategory, option.mKeyword, bbox, option.mPageCapacity,
                option.mPageNum);

        taskRunner.getNetworkIO().execute(new Runnable() {
            @Override
            public void run() {
                PoiResult result = null;
                try {
                    Response<MapServerResult<PoiInfoDataResult>> response = call.execute();
                    result = convertPoiResult(response, option);
                } catch (Exception e) {
                    result = new PoiResult();
                    result.status = 1;
                    result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                } finally {
                    final PoiResult finalResult = result;
                    taskRunner.getMainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            listener.onGetPoiResult(finalResult);
                        }
                    });
                }
            }
        });

        return true;
    }

    /**
     * Category and keyword search around a point, scoped to a building, with a sort mode and a
     * radius in meters.
     */
    @Override
    public boolean searchNearby(final PoiNearbySearchOption option) {
        if (option == null) {
            return false;
        }

        if (listener == null) {
            return false;
        }

        String location = "";
        // mSort must be non-null, since equals is called on it. With "ActualDistance", the floor
        // ordinal becomes a third part; for example, lon 114.17, lat 22.3 and ordinal 2 give
        // "114.17,22.3,2". Any other sort sends only lon,lat.
        if (option.mSort.equals("ActualDistance")) {
            location = option.mLocation.longitude + "," + option.mLocation.latitude + "," + option.mOrdinal;
        } else {
            location = option.mLocation.longitude + "," + option.mLocation.latitude;
        }

        final Call<MapServerResult<PoiInfoDataResult>> call =
            poiService.searchPoisByCategoryCenterBuilding(option.mCategory, option.mKeyword, location,
                option.mBuildingId, option.mSort, option.mMeterRadius, option.mPageCapacity,
                option.mPageNum);

        taskRunner.getNetworkIO().execute(new Runnable() {
            @Override
            public void run() {
                PoiResult result = null;
                try {
                    Response<MapServerResult<PoiInfoDataResult>> response = call.execute();
                    // The nearby option also carries paging fields, so it goes to the same
                    // converter as the other searches.
                    result = convertPoiResult(response, option);
                } catch (Exception e) {
                    result = new PoiResult();
                    result.status = 1;
                    result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                } finally {
                    final PoiResult finalResult = result;
                    taskRunner.getMainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            listener.onGetPoiResult(finalResult);
                        }
                    });
                }
            }
        });

        return true;
    }

    // Renames the "zh-Hans"/"zh-Hant" keys to "cn"/"zh" when both are present
    private void normalizeChineseLocaleKeys(Map<String, String> localeNames) {
        // Both keys must be present; with only one, the map is left unchanged. For example,
        // {zh-Hans=A, zh-Hant=B, en=C} becomes {en=C, cn=A, zh=B}. requireNonNull throws if either
        // key maps to null, and a map that rejects put or remove also throws. In both cases the
        // exception surfaces through convertPoiResult to the caller's failure result.
        if (localeNames.containsKey("zh-Hans") && localeNames.containsKey("zh-Hant")) {
            localeNames.put("cn", Objects.requireNonNull(localeNames.remove("zh-Hans")));
            localeNames.put("zh", Objects.requireNonNull(localeNames.remove("zh-Hant")));
        }
    }
}
