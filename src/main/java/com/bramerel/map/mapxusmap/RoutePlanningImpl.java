/*
 * Asks the map server for a route and hands the result to one listener on the main thread. init
 * must run first because it builds the Retrofit RoutePlanningApi that route uses. Each route
 * overload fills a RoutePlanningRequest and passes it to route(RoutePlanningRequest), which
 * validates it, runs the call on the network executor and turns the response into a
 * RoutePlanningResult. Successful results are enriched with indoor points per instruction and per
 * path before delivery.
 */
package com.bramerel.map.mapxusmap;

import com.bramerel.map.mapxusmap.api.services.RoutePlanning;
import com.bramerel.map.mapxusmap.api.services.interfaces.IRoutePlanning;
import com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng;
import com.bramerel.map.mapxusmap.api.services.model.SearchResult;
import com.bramerel.map.mapxusmap.api.services.model.planning.InstructionDto;
import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto;
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningPoint;
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningRequest;
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningResult;
import com.bramerel.map.mapxusmap.api.services.model.planning.RouteResponseDto;
import com.bramerel.map.mapxusmap.services.model.MapServerResult;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 路径规划实现
 */
public class RoutePlanningImpl implements IRoutePlanning {

    private static final String LOG_TAG = RoutePlanningImpl.class.getSimpleName();
    private RoutePlanning.RoutePlanningResultListener routePlanningListener;
    private RoutePlanningApi routePlanningApi;
    private AppExecutors appExecutors = new AppExecutors();

    @Override
    public void init() {
        // The base URL comes from StyleConfigManager at init time, so a server URL changed later
        // is not picked up until init runs again.
        Retrofit retrofit =
            new Retrofit.Builder().client(HttpClientFactory.newHttpClient(true))
                                  .baseUrl(StyleConfigManager.getInstance().getMapServerUrl())
                                  .addConverterFactory(GsonConverterFactory.create())
                                  .build();
        routePlanningApi = retrofit.create(RoutePlanningApi.class);
    }

    @Override
    public boolean route(RoutePlanningPoint from, RoutePlanningPoint to) {
        return route(new RoutePlanningRequest(from, to));
    }

    @Override
    public boolean route(RoutePlanningPoint from,
                         RoutePlanningPoint to,
                         String locale) {
        RoutePlanningRequest routePlanningRequest = new RoutePlanningRequest(from, to);
        routePlanningRequest.setLocale(locale);
        return route(routePlanningRequest);
    }

    @Override
    public boolean route(RoutePlanningPoint from,
                         RoutePlanningPoint to,
                         Boolean toDoor) {
        RoutePlanningRequest routePlanningRequest = new RoutePlanningRequest(from, to);
        routePlanningRequest.setToDoor(toDoor);
        return route(routePlanningRequest);
    }
    @Override
    public boolean route(RoutePlanningPoint from,
                         RoutePlanningPoint to,
                         String locale,
                         Boolean toDoor) {
        RoutePlanningRequest routePlanningRequest = new RoutePlanningRequest(from, to);
        routePlanningRequest.setToDoor(toDoor);
        routePlanningRequest.setLocale(locale);
        return route(routePlanningRequest);
    }

    @Override
    public boolean route(RoutePlanningRequest routePlanningRequest) {
        // An invalid request returns false at once and never calls the listener; true only means
        // the request was queued, not that a route was found.
        if (!routePlanningRequest.validate()) {
            return false;
        }
        final Call<MapServerResult<RouteResponseDto>> call = routePlanningApi.planRoute(
                routePlanningRequest.getFromLat(),
                routePlanningRequest.getFromLon(),
                routePlanningRequest.getFromBuilding(),
                routePlanningRequest.getFromFloor(),
                routePlanningRequest.getToLat(),
                routePlanningRequest.getToLon(),
                routePlanningRequest.getToBuilding(),
                routePlanningRequest.getToFloor(),
                routePlanningRequest.getLocale(),
                routePlanningRequest.getToDoor(),
                routePlanningRequest.getVehicle());

        // call.execute() blocks, so it runs on the network executor and only the listener call is
        // posted to the main thread.
        appExecutors.getNetworkIO().execute(new Runnable() {
            @Override
            public void run() {
                RoutePlanningResult result = null;
                try {
                    Response<MapServerResult<RouteResponseDto>> execRes = call.execute();
                    result= convertRoutePlanningResult(execRes);
                } catch (Exception e) {
                    result = new RoutePlanningResult();
                    result.status = 1;
                    result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                }finally {
                    // A final copy is needed so the anonymous Runnable can capture the result.
                    final RoutePlanningResult routePlanningResult = result;
                    appExecutors.getMainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            routePlanningListener.onGetRoutePlanningResult(routePlanningResult);
                        }
                    });
                }
            }
        });
        return true;
    }

    @Override
    public void setRoutePlanningListener(RoutePlanning.RoutePlanningResultListener listener) {
        this.routePlanningListener = listener;
    }

    @Override
    public void destory() {

    }

    /**
     * Uses status 1 with RESULT_NOT_FOUND both for an HTTP failure and for a server code other
     * than 0, and status 0 only when the HTTP call succeeded and the code is 0.
     */
    private RoutePlanningResult convertRoutePlanningResult(Response<MapServerResult<RouteResponseDto>> execRes) throws Exception {
        RoutePlanningResult result = new RoutePlanningResult();
        if (!execRes.isSuccessful()) {
            String error = "convertRoutePlanningResult: execute fail %s";
            String.format(error, execRes.errorBody().string());
            result.status = 1;
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            return result;
        }

        MapServerResult<RouteResponseDto> resBody = execRes.body();
        String message = "convertRoutePlanningResult: reqire route planning return:%s";
        String.format(message, resBody);
        if (resBody.getCode() != 0) {
            result.status = 1;
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            return result;
        }
        result.status = 0;
        RouteResponseDto routeResponseDto = resBody.getResult();
        // The DTO is changed in place before it is attached, so the listener receives paths that
        // already carry indoor points.
        setIndoorPointsForPaths(routeResponseDto);
        result.setRouteResponseDto(routeResponseDto);
        return result;

    }

    /**
     * 获取path的节点
     */
    private void setIndoorPointsForPaths(RouteResponseDto routeResponseDto) {
        for (PathDto path: routeResponseDto.getPaths()){
            setIndoorPointsForPath(path);
        }
    }

    /**
     * 获取path的节点
     */
    private void setIndoorPointsForPath(PathDto path) {
        // Each coordinate pair is passed to IndoorLatLng with element 1 first and element 0
        // second.
        double[][] allPathPoints = path.getPoints().getCoordinates();
        List<InstructionDto> instructions = path.getInstructions();
        List<IndoorLatLng> indoorPoints = new ArrayList<>();

        for (InstructionDto instruction: instructions){
            String building = instruction.getBuildingId();
            String floor = instruction.getFloor();
            List<IndoorLatLng> nodes = new ArrayList<>();

            // Both ends of the interval are included: an interval of [3, 5] yields the points at
            // indexes 3, 4 and 5, and an index shared by two adjacent instructions appears in both
            // node lists.
            Integer[] interval = instruction.getInterval();
            for (int i = interval[0]; i <= interval[1]; i++){
                double[] coordinates = allPathPoints[i];
                nodes.add(new IndoorLatLng(coordinates[1], coordinates[0], floor, building));
            }
            instruction.setIndoorPoints(nodes);
            // The path gets one point per instruction, the first point of that instruction's
            // interval, so a path with four instructions ends up with four indoor points.
            double[] firstPathPoint = allPathPoints[interval[0]];
            indoorPoints.add(new IndoorLatLng(firstPathPoint[1], firstPathPoint[0], floor, building));
        }
        path.setIndoorPoints(indoorPoints);

    }
}
