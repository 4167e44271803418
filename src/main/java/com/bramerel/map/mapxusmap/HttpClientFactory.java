/*
 * Builds OkHttp clients that all share one setup: 120-second connect, write and read timeouts, at
 * most 20 concurrent requests per host, version and authorization-token interceptors, and a retry
 * interceptor configured with an execution count of 3 and an interval of 1000.
 */
package com.bramerel.map.mapxusmap;

import com.bramerel.map.auth.InjectAuthorizationTokenInterceptor;
import com.bramerel.map.auth.InjectVersionInterceptor;
import com.bramerel.map.auth.NotAuthOkHttpRetryInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpClientFactory {
    public static OkHttpClient newHttpClient(boolean useAuthServer) {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // At Level.NONE the logging interceptor stays in the chain but logs nothing.
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        // Network interceptors run once for each request actually sent, so the version and token
        // interceptors see every retry and redirect. Application interceptors run in the order
        // they were added, which places the retry interceptor inside the logging one.
        OkHttpClient.Builder builder = new OkHttpClient.Builder().dispatcher(newDispatcher())
                .connectTimeout(120L, TimeUnit.SECONDS)
                .writeTimeout(120L, TimeUnit.SECONDS)
                .readTimeout(120L, TimeUnit.SECONDS)
                .addInterceptor(interceptor)
                .addNetworkInterceptor(new InjectVersionInterceptor())
                .addNetworkInterceptor(new InjectAuthorizationTokenInterceptor())
                .addInterceptor(NotAuthOkHttpRetryInterceptor.builder().executionCount(3).retryInterval(1000L).build());
        return builder.build();
    }

    private static Dispatcher newDispatcher() {
        Dispatcher dispatcher = new Dispatcher();
        // limit request count for each host
        dispatcher.setMaxRequestsPerHost(20);
        return dispatcher;
    }
}
