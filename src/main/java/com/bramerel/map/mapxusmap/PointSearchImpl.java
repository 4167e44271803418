/*
 * Searches for buildings and points of interest around a location through a map server reached
 * with Retrofit, and delivers one combined PointResult to the listener. init must run first to
 * create both services from the configured server URL. A search runs the building request on the
 * network executor and turns its reply into PointInfo entries. It then runs the POI request from
 * notifyPoints on the same executor. Matching buildings come first in the result, followed by the
 * POIs, each tagged with its building's name when that building came back from the first request,
 * and the result is posted to the main thread.
 */
package com.bramerel.map.mapxusmap;

import com.bramerel.map.mapxusmap.api.services.PointSearch;
import com.bramerel.map.mapxusmap.api.services.interfaces.IPointSearch;
import com.bramerel.map.mapxusmap.api.services.model.PointNearbySearchOption;
import com.bramerel.map.mapxusmap.api.services.model.SearchResult;
import com.bramerel.map.mapxusmap.api.services.model.building.IndoorBuildingInfo;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiInfo;
import com.bramerel.map.mapxusmap.api.services.model.point.PointInfo;
import com.bramerel.map.mapxusmap.api.services.model.point.PointResult;
import com.bramerel.map.mapxusmap.services.model.IndoorBuildingDataResult;
import com.bramerel.map.mapxusmap.services.model.MapServerResult;
import com.bramerel.map.mapxusmap.services.model.PoiInfoDataResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PointSearchImpl implements IPointSearch {

  private static final String TAG = "PointSearchImpl";
  /**
   * The server's code for a successful reply; any other code is handled like a failed request.
   */
  private final static int SUCCESS_CODE = 0;

  private BuildingService pointService;
  private PoiService poiService;

  private AppExecutors executor = new AppExecutors();

  private PointSearch.PointSearchResultListener resultListener;

  public PointSearchImpl() {}

  @Override
  public void init() {
    // Both services share one Retrofit instance, its base URL and its Gson JSON conversion.
    Retrofit retrofit = new Retrofit.Builder()
        .client(HttpClientFactory.newHttpClient(true))
        .baseUrl(StyleConfigManager.getInstance().getMapServerUrl())
        .addConverterFactory(GsonConverterFactory.create())
        .build();
    pointService = retrofit.create(BuildingService.class);
    poiService = retrofit.create(PoiService.class);
  }

  @Override
  public boolean searchBuildingAndPoiNearby(PointNearbySearchOption pointNearbySearchOption) {
    // Returns false without any request when the option or the listener is missing; true only
    // means the request was queued.
    if (pointNearbySearchOption == null) {
      return false;
    }
    if (resultListener == null) {
      return false;
    }

    // Location is sent as "longitude,latitude", e.g. longitude 114.1 and latitude 22.3 give
    // "114.1,22.3".
    final String location = pointNearbySearchOption.mLocation.longitude + "," + pointNearbySearchOption.mLocation.latitude;
    final Call<MapServerResult<IndoorBuildingDataResult>> call = pointService.searchBuildingsByCenter(0,
        "*", location,
        Double.valueOf(pointNearbySearchOption.mMeterRadius), pointNearbySearchOption.mPageCapacity,
        pointNearbySearchOption.mPageNum);

    executor.getNetworkIO().execute(new Runnable() {
      @Override
      public void run() {
        List<PointInfo> buildings = null;
        Response<MapServerResult<IndoorBuildingDataResult>> response = null;
        try {
          // Any failure of the building request is swallowed. The finally block still passes an
          // empty list on, so the POI search runs anyway.
          response = call.execute();
          buildings = extractBuildings(response);
        } catch (Exception ignored) {} finally {
          if (buildings == null) {
            buildings = new ArrayList<>();
          }
          notifyPoints(pointNearbySearchOption, location, buildings);
        }
      }
    });
    return true;

  }

  /**
   * Does nothing; requests already queued still run and notify the listener.
   */
  @Override
  public void destory() {

  }

  @Override
  public void setPointSearchResultListener(PointSearch.PointSearchResultListener listener) {
    resultListener = listener;
  }

  private List<PointInfo> extractBuildings(Response<MapServerResult<IndoorBuildingDataResult>> response) {

    List<PointInfo> buildingsInfo = null;
    // Returns null for an unsuccessful response, a non-zero code or an empty building list; the
    // caller replaces null with an empty list.
    if (response.isSuccessful() && response.body()
        .getCode() == SUCCESS_CODE) {
      List<IndoorBuildingInfo> buildingInfos = response.body().getResult().getBuildings();
      if (buildingInfos != null && buildingInfos.size() > 0) {
        buildingsInfo = new ArrayList<>();
        for (IndoorBuildingInfo infoList : buildingInfos) {
          // Buildings get no building id or floor of their own and are typed with the category
          // "building".
          PointInfo buildingInfo = new PointInfo(infoList.getBuildingId(), null
              , null,
                  "building", infoList.getName(), infoList.getLabelCenter());
          buildingsInfo.add(buildingInfo);
        }
      }
    }
    return buildingsInfo;

  }

  private void notifyPoints(final PointNearbySearchOption pointNearbySearchOption, final String location, final List<PointInfo> buildings) {

    PoiService poiService = this.poiService;
    // A null category is sent as an empty string.
    String category = pointNearbySearchOption.mCategory == null ? "" : pointNearbySearchOption.mCategory;
    // Unlike the building request, the radius here is multiplied by 1000 and truncated to int, so
    // mMeterRadius 0.25 becomes 250.
    final Call<MapServerResult<PoiInfoDataResult>> call = poiService.searchPoisByCategoryCenter(
        category,
        pointNearbySearchOption.mKeyword,
        location,
        Double.valueOf(pointNearbySearchOption.mMeterRadius * 1000.0).intValue(),
        pointNearbySearchOption.mPageCapacity,
        pointNearbySearchOption.mPageNum);

    executor.getNetworkIO().execute(new Runnable() {
      @Override
      public void run() {
        final PointResult result = new PointResult();
        List<PointInfo> pointList = new ArrayList<>();
        Response<MapServerResult<PoiInfoDataResult>> response = null;
        try {
          response = call.execute();
          // buildingIdMap holds every building. pointList gets only named buildings with a name
          // value containing the keyword, or all named buildings when the keyword is null; unnamed
          // buildings are never listed.
          Map<String, PointInfo> buildingIdMap = new HashMap<>();
          if (buildings != null && buildings.size() > 0) {
            for (PointInfo info : buildings) {
              buildingIdMap.put(info.getId(), info);
              if (info.getName() != null && info.getName().size() > 0) {
                for (String infoName : info.getName().values()) {
                  if (pointNearbySearchOption.mKeyword == null || infoName.contains(pointNearbySearchOption.mKeyword)) {
                    pointList.add(info);
                    break;
                  }
                }
              }
            }
          }
          // POIs are added after the buildings, with no keyword check of their own.
          if (response.isSuccessful() && response.body().getCode() == SUCCESS_CODE) {
            List<PoiInfo> poiInfos = response.body().getResult().getPois();
            if (poiInfos != null && poiInfos.size() > 0) {
              for (PoiInfo poiinfo : poiInfos) {
                PointInfo poi = new PointInfo(poiinfo.getId(), poiinfo.getBuildingId(),
                    poiinfo.getFloor(),
                    poiinfo.getDefaultCategory(), poiinfo.getName(),
                        poiinfo.getLocation());
                // A POI whose building came back from the building search gets that building's
                // name map.
                if (buildingIdMap.get(poiinfo.getBuildingId()) != null) {
                  poi.setBuildingName(buildingIdMap.get(poiinfo.getBuildingId()).getName());
                }
                pointList.add(poi);
              }
            }
          }
        } catch (Exception error) {
          // On failure the status and error are set before return, but the finally block still
          // runs. The listener therefore gets the result with whatever points were collected
          // before the exception.
          result.status = 1;
          result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
          return;
        } finally {
          result.setPointList(pointList);
          // The listener is called on the main thread, once per search.
          executor.getMainThread().execute(new Runnable() {

            @Override
            public void run() {
              resultListener.onGetPointResult(result);
            }
          });
        }
      }
    });
  }


}
