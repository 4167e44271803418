/*
 * Puts the current token into a "token" header on every outgoing request before continuing the
 * chain, delegating the work to RequestBuilderUtils.
 */
package com.bramerel.map.auth;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 该拦截器是OkHttp的拦截器，在每个请求进行前，都向请求头添加token的内容。
 */
public class InjectAuthorizationTokenInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(RequestBuilderUtils.getAddTokenHeaderRequest(chain));
    }
}
