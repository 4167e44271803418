package com.bramerel.positioning.positioning;

import android.accounts.AuthenticatorException;
import android.content.Context;

import com.bramerel.map.auth.InjectAuthorizationTokenInterceptor;
import com.bramerel.map.auth.InjectVersionInterceptor;
import com.bramerel.positioning.R;
import com.bramerel.positioning.positioning.api.BramerelFloor;
import com.bramerel.positioning.positioning.core.LocationDataMapper;
import com.bramerel.positioning.positioning.model.dto.LatLon;
import com.bramerel.positioning.positioning.model.dto.PositioningRequestBody;
import com.bramerel.positioning.positioning.model.dto.PositioningResponseBody;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PositioningClient {

    /**
     * positioning service
     */
    private final PositioningApi service;

    /**
     * listeners to receive locate result
     */
    private final List<PositioningListener3> listeners = new ArrayList<>();

    /**
     * indicates whether requests are currently allowed
     */
    private final AtomicBoolean requesting = new AtomicBoolean(false);

    /**
     * the current execution call
     */
    private Call<PositioningResponseBody> currentCall;

    /**
     * Every phase of a request, and the whole call, is limited to 7 seconds. HTTP logging is
     * switched off with level NONE.
     */
    public PositioningClient(Context context) {
        OkHttpClient.Builder okHttpClient = new OkHttpClient().newBuilder();
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        okHttpClient
                .addInterceptor(interceptor)
                .addNetworkInterceptor(new InjectAuthorizationTokenInterceptor())
                .addNetworkInterceptor(
                        new InjectVersionInterceptor()).callTimeout(7, TimeUnit.SECONDS)
                .connectTimeout(7, TimeUnit.SECONDS)
                .readTimeout(7, TimeUnit.SECONDS)
                .writeTimeout(7, TimeUnit.SECONDS);

        // The base URL is joined from two string resources (and moved to the one server setting
        // when it is set). Retrofit requires the result to end with a slash.
        String positioningServiceUrl = ServerAddress.url(context.getString(R.string.bts_url_prefix) + context.getString(R.string.bts_url_suffix));
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(positioningServiceUrl)
                .client(okHttpClient.build())
                .build();
        service = retrofit.create(PositioningApi.class);
    }

    /**
     * This cancels only on a true-to-false change, so calling it again while stopped does nothing.
     */
    public synchronized void stopRequesting() {
        if (requesting.compareAndSet(true, false)) {
            if (currentCall != null) {
                currentCall.cancel();
            }
        }
    }

    public synchronized void startRequesting() {
        // currentCall is cleared only when requesting was off, so an outstanding call is not
        // dropped by a second start.
        if (requesting.compareAndSet(false, true)) {
            currentCall = null;
        }
    }

    /**
     * locate location globally
     *
     * @param wifiRecord wifi scan to locate with
     */
    public void locateGlobal(final WifiReading wifiRecord) {
        // Scans are ignored until startRequesting has been called.
        if (!requesting.get()) {
            return;
        }
        PositioningRequestBody requestBody = new PositioningRequestBody();
        requestBody.setWifiDataList(WifiDataConverter.toWifiDataList(wifiRecord));
        if (currentCall != null) {
            currentCall.cancel();
        }
        currentCall = service.locate(requestBody);
        currentCall.enqueue(new Callback<PositioningResponseBody>() {
            @Override
            public void onResponse(Call<PositioningResponseBody> call,
                                   Response<PositioningResponseBody> response) {
                // A located body goes through notifyListeners; any other answer goes to
                // onGlobalLocateFail. Both are skipped if requesting was stopped meanwhile.
                if (isLocated(response) && requesting.get()) {
                    notifyListeners(LocateMode.GLOBAL_LOCATE, response.body(), wifiRecord.getTimestamp());
                } else if (requesting.get()) {
                    for (PositioningListener3 listener : listeners) {
                        listener.onGlobalLocateFail(failureBody(response), wifiRecord.getTimestamp());
                    }
                }
            }

            @Override
            public void onFailure(Call<PositioningResponseBody> call, Throwable throwable) {
                // Timeouts and cancelled calls are dropped without notifying anyone. An
                // AuthenticatorException is reported as code 107 and any other failure as code
                // 101.
                if (!(throwable instanceof SocketTimeoutException) && !call.isCanceled()) {
                    for (PositioningListener3 listener : listeners) {
                        if (throwable instanceof AuthenticatorException) {
                            listener.onGlobalLocateFail(PositioningResponseBody.builder().message(throwable.getMessage())
                                    .code(107)
                                    .build(), wifiRecord.getTimestamp());
                        }
                        else {
                            listener.onGlobalLocateFail(PositioningResponseBody.builder().message(throwable.getMessage())
                                    .code(101)
                                    .build(), wifiRecord.getTimestamp());
                        }
                    }
                }
            }
        });
    }

    /**
     * locate a single location from specified floor
     *
     * @param buildingId building to locate in
     * @param floorId    floor to locate on
     * @param wifiRecord wifi scan to locate with
     */
    public void locateSingleFloor(final String buildingId, final String floorId, final WifiReading wifiRecord) {
        // Same flow as locateGlobal, except the request names a building and floor and results go
        // to onSingleFloorLocateFail.
        if (!requesting.get()) {
            return;
        }
        PositioningRequestBody requestBody = new PositioningRequestBody();
        requestBody.setBuildingId(buildingId);
        requestBody.setFloorId(floorId);
        requestBody.setWifiDataList(WifiDataConverter.toWifiDataList(wifiRecord));
        if (currentCall != null) {
            currentCall.cancel();
        }
        currentCall = service.locate(requestBody);
        currentCall.enqueue(new Callback<PositioningResponseBody>() {
            @Override
            public void onResponse(Call<PositioningResponseBody> call,
                                   Response<PositioningResponseBody> response) {
                // Responses that arrive after stopRequesting are not delivered.
                if (isLocated(response) && requesting.get()) {
                    notifyListeners(LocateMode.SINGLE_FLOOR_LOCATE, response.body(), wifiRecord.getTimestamp());
                } else if (requesting.get()) {
                    for (PositioningListener3 listener : listeners) {
                        listener.onSingleFloorLocateFail(failureBody(response), wifiRecord.getTimestamp());
                    }
                }
            }

            @Override
            public void onFailure(Call<PositioningResponseBody> call, Throwable throwable) {
                // Timeouts and cancellations are silent. Authentication failures are reported as
                // 107 and other failures as 101.
                if (!(throwable instanceof SocketTimeoutException) && !call.isCanceled()) {
                    for (PositioningListener3 listener : listeners) {
                        if (throwable instanceof AuthenticatorException) {
                            listener.onSingleFloorLocateFail(PositioningResponseBody.builder().message(throwable.getMessage())
                                    .code(107)
                                    .build(), wifiRecord.getTimestamp());
                        }
                        else {
                            listener.onSingleFloorLocateFail(PositioningResponseBody.builder().message(throwable.getMessage())
                                    .code(101)
                                    .build(), wifiRecord.getTimestamp());
                        }

                    }
                }
            }
        });
    }

    /**
     * add a positioning listener
     *
     * @param listener listener to add; ignored if null or already added
     */
    public void addListener(PositioningListener3 listener) {
        // A null or already-registered listener is not added, so no listener is notified twice.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * cancel current call
     */
    public synchronized void cancelCurrentCall() {
        // Unlike stopRequesting, this leaves the requesting flag unchanged, so later locate calls
        // still go out.
        if (currentCall != null) {
            currentCall.cancel();
        }
        currentCall = null;
    }

    /**
     * A response locates when it is successful and its body names at least one floor.
     */
    private static boolean isLocated(Response<PositioningResponseBody> response) {
        PositioningResponseBody body = response.body();
        return response.isSuccessful() && body != null && body.getFloors() != null && !body.getFloors().isEmpty();
    }

    /**
     * The server's body when it carries a code, else a 101 (network) body with the HTTP message.
     */
    private static PositioningResponseBody failureBody(Response<PositioningResponseBody> response) {
        PositioningResponseBody body = response.body();
        if (body != null && body.getCode() != null) {
            return body;
        }
        return PositioningResponseBody.builder().message(response.code() + " " + response.message()).code(101).build();
    }

    /**
     * notify listeners
     *
     * @param locateMode mode of the locate request
     * @param body       locate response
     * @param timestamp  timestamp of the wifi scan
     */
    private void notifyListeners(final LocateMode locateMode, PositioningResponseBody body, long timestamp) {
        // Only the first floor is used. The body must contain at least one floor, and it must be a
        // BramerelFloor.
        Floor floor =
                LocationDataMapper.INSTANCE.mapToFloor((BramerelFloor) body.getFloors().get(0));
        Map<LatLon, Double> distribution = LatLon.convertToLatLonDistribution(body.getLatLons());
        for (PositioningListener3 listener : listeners) {
            listener.onLocate(locateMode, body.getBuildingId(), floor, distribution, timestamp);
        }
    }
}
