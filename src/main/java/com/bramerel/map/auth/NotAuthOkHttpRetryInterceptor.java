/*
 * Sends a request again while the server answers 401, waiting retryInterval milliseconds between
 * tries and attaching a freshly obtained token header before each new send. Lombok's builder
 * generates the construction path, and fields left unset fall back to 3 attempts and 1000 ms. With
 * executionCount at 1 or less the loop never runs, so the first response is returned as is.
 */
package com.bramerel.map.auth;

import android.util.Log;

import java.io.IOException;
import java.io.InterruptedIOException;

import lombok.Builder;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

@Builder
public class NotAuthOkHttpRetryInterceptor implements Interceptor {

    private static final String TAG = "NotAuthOkHttpRetryInterceptor";

    @Builder.Default
    public int executionCount = 3; // 默认：拦截器最多尝试请求次数

    @Builder.Default
    private long retryInterval = 1000L; // 默认：时间间隔

    public int getExecutionCount() {
        return executionCount;
    }

    public long getRetryInterval() {
        return retryInterval;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The first attempt forwards the incoming request unchanged; a token header is added only
        // on later sends.
        Response response = doRequest(chain, request);
        int i = 0;
        // Because the first call counts as an attempt, the default of 3 allows up to 2 resends
        // after the first call.
        while (response != null && response.code() == 401 && i < executionCount - 1) {
            Log.i(TAG, "intercept: intercept Request is not successful - " + String.format("%d,http status %d", i, response.code()));
            // The 401 response is closed before sending again so that its body and connection are
            // released.
            response.close();
            // 判断当前返回的状态码为401的时候，启动重试机制
            final long nextInterval = getRetryInterval();
            try {
                Log.i(TAG, "intercept: Wait for " + nextInterval);
                Thread.sleep(nextInterval);
            } catch (final InterruptedException e) {
                // Restores the interrupt flag and reports the interruption as an
                // InterruptedIOException, which fits the IOException signature.
                Thread.currentThread().interrupt();
                throw new InterruptedIOException();
            }
            i++;
            // The new request is rebuilt from chain.request() with the current token, and
            // getIdToken fetches a new one first if the cached token is near expiry.
            response = doRequest(chain, RequestBuilderUtils.getAddTokenHeaderRequest(chain));
        }
        return response;
    }

    private Response doRequest(Chain chain, Request request) throws IOException {
        return chain.proceed(request);
    }
}
