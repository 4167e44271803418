/*
 * Signs the app in at the map server and returns the token with its expiry. Both public calls go
 * through fetch, which posts the request object as JSON to the verification path under
 * MapServerUrl.baseUrl and turns the reply's result field into a UserVerificationInfo. The
 * asynchronous call runs fetch on one shared background thread and reports to the callback. The
 * synchronous call runs fetch on the caller's thread and logs any failure, returning null.
 */
package com.bramerel.map.auth.user;

import android.content.Context;
import android.util.Log;

import com.bramerel.map.auth.RequestVerificationCallBack;
import com.bramerel.map.auth.UserVerificationInfo;
import com.bramerel.map.mapxusmap.MapServerUrl;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Signs the app in at the map server's token service (POST auth/api/v1/verification, JSON body)
 * and hands back the token with its expiry time (milliseconds since the epoch).
 */
public class UserRepository {

    private static final String TAG = "UserRepository";
    private static final String VERIFICATION_PATH = "auth/api/v1/verification";
    /**
     * One thread for all instances, so sign-ins run one at a time in submission order; as a daemon
     * it does not keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "bramerel-sign-in");
        t.setDaemon(true);
        return t;
    });

    private final Context context;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
    private final Gson gson = new Gson();

    public UserRepository(Context context) {
        this.context = context;
    }

    public void getVerificationInfo(final UserVerificationRequest request, final RequestVerificationCallBack callBack) {
        EXECUTOR.execute(() -> {
            try {
                // Both callbacks run on the sign-in thread, not the main thread; an exception
                // thrown by onSuccess itself is caught below and also reported through onFail.
                callBack.onSuccess(fetch(request));
            } catch (Exception e) {
                callBack.onFail(e);
            }
        });
    }

    /**
     * Synchronous sign-in; null when it fails.
     */
    public UserVerificationInfo getVerificationInfo(UserVerificationRequest request) {
        // Blocks until the reply or the 30-second timeouts; any exception, including one from the
        // platform for network use on the main thread, becomes null.
        try {
            return fetch(request);
        } catch (Exception e) {
            Log.e(TAG, "getVerificationInfo: ", e);
            return null;
        }
    }

    private UserVerificationInfo fetch(UserVerificationRequest request) throws IOException {
        Request http = new Request.Builder()
                .url(MapServerUrl.baseUrl(context) + VERIFICATION_PATH)
                .post(RequestBody.create(gson.toJson(request), MediaType.get("application/json; charset=utf-8")))
                .build();
        // Try-with-resources closes the response and its body on every path, including the throws
        // below.
        try (Response response = client.newCall(http).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("sign-in failed: HTTP " + response.code());
            }
            JsonObject body = gson.fromJson(response.body().string(), JsonObject.class);
            // Success needs all of HTTP 2xx, a body, "code" equal to 0 and a "result" field; for
            // example {"code":0} without result is refused, and a non-numeric code makes getAsInt
            // throw, which also reaches the caller as a failure.
            if (body == null || !body.has("code") || body.get("code").getAsInt() != 0 || !body.has("result")) {
                throw new IOException("sign-in refused: " + body);
            }
            return gson.fromJson(body.get("result"), UserVerificationInfo.class);
        }
    }
}
