/*
 * Runs building searches against the map server through a Retrofit service and reports the results
 * to a single listener. init builds the service. Each search method checks its option and the
 * listener, builds a call, executes it on the network executor, converts the response into a
 * result object and posts that result to the main thread. Every failure, whether an HTTP error, a
 * non-zero server code or an exception, yields status 1 with RESULT_NOT_FOUND, so the listener is
 * called once for each accepted search. Paging searches share convertBuildingResult, the lookup by
 * id uses convertBuildingDetailResult, and both rename Chinese name keys through
 * normalizeChineseNames.
 */
package com.bramerel.map.mapxusmap;

import com.google.gson.GsonBuilder;
import com.bramerel.map.mapxusmap.api.services.BuildingSearch;
import com.bramerel.map.mapxusmap.api.services.interfaces.IBuildingSearch;
import com.bramerel.map.mapxusmap.api.services.model.BoundSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.DetailSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.GlobalSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.NearbySearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PagingSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.SearchResult;
import com.bramerel.map.mapxusmap.api.services.model.building.BuildingDetailResult;
import com.bramerel.map.mapxusmap.api.services.model.building.BuildingResult;
import com.bramerel.map.mapxusmap.api.services.model.building.IndoorBuildingInfo;
import com.bramerel.map.mapxusmap.services.model.IndoorBuildingDataResult;
import com.bramerel.map.mapxusmap.services.model.MapServerResult;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BuildingSearchImpl implements IBuildingSearch {

  /**
   * All three paging searches send this same type value as their first query argument.
   */
  private static final int DEFAULT_TYPE = 0;
  private static final String TAG = "BuildingSearchImpl";
  private BuildingService api;
  /**
   * The one listener shared by all searches. The field is read when the result is delivered on the
   * main thread, not captured when the search starts.
   */
  private BuildingSearch.BuildingSearchResultListener listener;
  /**
   * Provides the network executor that runs each request and the main-thread executor that
   * delivers each result.
   */
  private AppExecutors executor = new AppExecutors();

  @Override
  public void init() {
    // init must run before any search, because every search calls api and api stays null until
    // here. Lenient Gson lets the converter accept loosely formed JSON, and the base URL is read
    // from the style configuration at the moment init runs.
    api = new Retrofit.Builder()
        .client(HttpClientFactory.newHttpClient(true))
        .baseUrl(StyleConfigManager.getInstance().getMapServerUrl())
        .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setLenient().create()))
        .build().create(BuildingService.class);
  }

  @Override
  public boolean searchBuildingDetail(final DetailSearchOption detailSearchOption) {

    // Returns false and sends no request when the option or the listener is missing. A return of
    // true only means the request was queued, not that it succeeded.
    if (detailSearchOption == null) {
      return false;
    }

    if (listener == null) {
      return false;
    }

    // When no single id is given, the ids' toString is flattened into a comma list: brackets,
    // spaces and the text null are stripped, so "[a, b]" becomes "a,b".
    String buildindid = detailSearchOption.id;
    if (buildindid == null) {
      buildindid = detailSearchOption.ids.toString().replaceAll("(?:\\[|null|\\]| +)", "").trim();
    }

    // The call is built on the caller's thread and then executed synchronously on the network
    // thread.
    final Call<MapServerResult<IndoorBuildingDataResult>> call = api.getBuildingById(buildindid);

    executor.getNetworkIO().execute(new Runnable() {
      @Override
      public void run() {
        BuildingDetailResult buildingDetailResult = null;
        try {
          //在这里查询网络数据
          Response<MapServerResult<IndoorBuildingDataResult>> response = call.execute(); //执行请求
          buildingDetailResult = convertBuildingDetailResult(response); //解析请求返回值
        } catch (Exception e) {
          // Any exception, including one thrown during conversion, becomes the same not-found
          // result, so the listener still gets a reply.
          buildingDetailResult = new BuildingDetailResult();
          buildingDetailResult.status = 1;
          buildingDetailResult.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } finally {
          //将最终数据切换回主线程中，返回给监听者。
          final BuildingDetailResult finalBuildingDetailResult = buildingDetailResult;
          // Posting from finally ensures exactly one main-thread callback for each queued search.
          executor.getMainThread().execute(new Runnable() {
            @Override
            public void run() {
              listener.onGetBuildingDetailResult(finalBuildingDetailResult);
            }
          });
        }
      }
    });

    return true;
  }

  @Override
  public boolean searchInBound(final BoundSearchOption boundSearchOption) {

    if (boundSearchOption == null) {
      return false;
    }

    if (listener == null) {
      return false;
    }

    // The search bound is converted to a bbox first and then formatted as the query string.
    String bbox = BboxUtils.formatBbox(BoundsConverter
        .toBbox(boundSearchOption.mBound));

    final Call<MapServerResult<IndoorBuildingDataResult>> call = api
        .searchBuildingsByBbox(DEFAULT_TYPE,
            boundSearchOption.mKeyword, bbox,
            boundSearchOption.mPageCapacity,
            boundSearchOption.mPageNum);

    executor.getNetworkIO().execute(new Runnable() {
      @Override
      public void run() {
        BuildingResult buildingResult = null;
        try {
          //在这里查询网络数据
          Response<MapServerResult<IndoorBuildingDataResult>> response = call.execute(); //执行请求
          buildingResult = convertBuildingResult(response, boundSearchOption); //解析请求返回值
        } catch (Exception e) {
          buildingResult = new BuildingResult();
          buildingResult.status = 1;
          buildingResult.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } finally {
          //将最终数据切换回主线程中，返回给监听者。
          final BuildingResult finalBuildingResult = buildingResult;
          executor.getMainThread().execute(new Runnable() {
            @Override
            public void run() {
              listener.onGetBuildingResult(finalBuildingResult);
            }
          });
        }
      }
    });

    return true;
  }

  @Override
  public boolean searchInGlobal(final GlobalSearchOption globalSearchOption) {

    if (globalSearchOption == null) {
      return false;
    }

    if (listener == null) {
      return false;
    }

    final Call<MapServerResult<IndoorBuildingDataResult>> call = api
        .searchBuildingsGlobal(DEFAULT_TYPE,
            globalSearchOption.mKeyword,
            true,
            globalSearchOption.mPageCapacity,
            globalSearchOption.mPageNum);
    executor.getNetworkIO().execute(new Runnable() {
      @Override
      public void run() {
        BuildingResult buildingResult = null;
        try {
          //在这里查询网络数据
          Response<MapServerResult<IndoorBuildingDataResult>> response = call.execute(); //执行请求
          buildingResult = convertBuildingResult(response, globalSearchOption); //解析请求返回值
        } catch (Exception e) {
          buildingResult = new BuildingResult();
          buildingResult.status = 1;
          buildingResult.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } finally {
          //将最终数据切换回主线程中，返回给监听者。
          final BuildingResult finalBuildingResult = buildingResult;
          executor.getMainThread().execute(new Runnable() {
            @Override
            public void run() {
              listener.onGetBuildingResult(finalBuildingResult);
            }
          });
        }
      }
    });

    return true;
  }

  @Override
  public boolean searchNearby(final NearbySearchOption nearbySearchOption) {

    if (nearbySearchOption == null) {
      return false;
    }

    if (listener == null) {
      return false;
    }

    // The center is sent longitude first, so longitude 114.1 and latitude 22.3 give "114.1,22.3".
    final String centerStr =
        nearbySearchOption.mLocation.longitude + "," + nearbySearchOption.mLocation.latitude;
    final Call<MapServerResult<IndoorBuildingDataResult>> call = api
        .searchBuildingsByCenter(DEFAULT_TYPE,
            nearbySearchOption.mKeyword,
            centerStr,
            Double.valueOf(nearbySearchOption.mRadius),
            nearbySearchOption.mPageCapacity,
            nearbySearchOption.mPageNum);

    executor.getNetworkIO().execute(new Runnable() {
      @Override
      public void run() {
        BuildingResult buildingResult = null;
        try {
          //在这里查询网络数据
          Response<MapServerResult<IndoorBuildingDataResult>> response = call.execute(); //执行请求
          buildingResult = convertBuildingResult(response, nearbySearchOption); //解析请求返回值
        } catch (Exception e) {
          buildingResult = new BuildingResult();
          buildingResult.status = 1;
          buildingResult.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } finally {
          //将最终数据切换回主线程中，返回给监听者。
          final BuildingResult finalBuildingResult = buildingResult;
          executor.getMainThread().execute(new Runnable() {
            @Override
            public void run() {
              listener.onGetBuildingResult(finalBuildingResult);
            }
          });
        }
      }
    });

    return true;
  }

  @Override
  public void setBuildingSearchResultListener(BuildingSearch.BuildingSearchResultListener listener) {
    this.listener = listener;
  }

  @Override
  public void destory() {

  }


  private BuildingResult convertBuildingResult(
      Response<MapServerResult<IndoorBuildingDataResult>> response, PagingSearchOption option)
      throws Exception {
    BuildingResult buildingResult = new BuildingResult();

    // An HTTP error status becomes status 1. If reading errorBody throws, the caller's catch
    // produces the same not-found result.
    if (!response.isSuccessful()) {

      String errorMsg = String
          .format("convertBuildingResult: reqire buildings execute fail %s",
              response.errorBody().string());

      buildingResult.status = 1;
      buildingResult.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
      return buildingResult;
    }

    MapServerResult<IndoorBuildingDataResult> mapServerResult = response.body();
    String
        returnMessageStr = String.format("convertBuildingResult: reqire buildings return:%s",
        mapServerResult);

    // A non-zero server code is treated the same way as an HTTP failure.
    if (mapServerResult.getCode() != 0) {
      buildingResult.status = 1;
      buildingResult.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
      return buildingResult;
    }

    //获取正确的结果
    buildingResult.status = 0;

    IndoorBuildingDataResult indoorBuildingDataResult = mapServerResult.getResult();

    final List<IndoorBuildingInfo> indoorBuildingInfos = indoorBuildingDataResult
        .getBuildings();
    // Renames the name keys of each building info in place before the list is stored.
    normalizeChineseNames(indoorBuildingInfos);

    // The paging fields echo the request option, and the total page count is derived from the
    // server's total and the requested page size.
    buildingResult.setCurrentPageCapacity(option.mPageCapacity);
    buildingResult.setCurrentPageNum(option.mPageNum);
    buildingResult.setTotalPageNum(
        PageCounter.pageCount(indoorBuildingDataResult.getTotal(), option.mPageCapacity));
    buildingResult.setTotalNum(indoorBuildingDataResult.getTotal());
    buildingResult.setIndoorBuildingList(indoorBuildingInfos);

    return buildingResult;
  }

  private BuildingDetailResult convertBuildingDetailResult(
      Response<MapServerResult<IndoorBuildingDataResult>> response) throws Exception {
    BuildingDetailResult buildingDetailResult = new BuildingDetailResult();

    if (!response.isSuccessful()) {

      String errorMsg = String
          .format("convertBuildingDetailResult: execute fail %s",
              response.errorBody().string());

      buildingDetailResult.status = 1;
      buildingDetailResult.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
      return buildingDetailResult;
    }

    MapServerResult<IndoorBuildingDataResult> mapServerResult = response.body();
    String
        returnMessageStr = String
        .format("convertBuildingDetailResult: reqire building return:%s", mapServerResult);

    if (mapServerResult.getCode() != 0) {
      buildingDetailResult.status = 1;
      buildingDetailResult.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
      return buildingDetailResult;
    }

    //获取正确的结果
    buildingDetailResult.status = 0;

    IndoorBuildingDataResult building = mapServerResult.getResult();
    final List<IndoorBuildingInfo> buildings = building.getBuildings();

    // The first building becomes the detail. An absent or empty list still gives status 0, with
    // both the detail and the list set to null.
    if (buildings != null && !buildings.isEmpty()) {
      buildingDetailResult.setIndoorBuildingInfo(buildings.get(0));
      buildingDetailResult.setIndoorBuildingList(buildings);
      // Normalization runs after the list is stored, on the same info objects.
      normalizeChineseNames(buildings);
    } else {
      buildingDetailResult.setIndoorBuildingInfo(null);
      buildingDetailResult.setIndoorBuildingList(null);
    }

    return buildingDetailResult;
  }

  private void normalizeChineseNames(List<IndoorBuildingInfo> indoorBuildingInfos) {
    // The list must not be null. Any exception thrown here reaches the search's catch and becomes
    // a not-found result.
    for (IndoorBuildingInfo info : indoorBuildingInfos) {
      Map<String, String> name = info.getName();
      // Keys are renamed only when both zh-Hans and zh-Hant are present: zh-Hans moves to cn and
      // zh-Hant moves to zh, and a map with only one of them is left unchanged.
      if (name.containsKey("zh-Hans") && name.containsKey("zh-Hant")) {
        name.put("cn", Objects.requireNonNull(name.remove("zh-Hans")));
        name.put("zh", Objects.requireNonNull(name.remove("zh-Hant")));
      }
    }
  }

}
