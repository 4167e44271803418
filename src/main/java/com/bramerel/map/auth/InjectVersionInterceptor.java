/*
 * Adds "identifier" and "sdkVersion" headers to each outgoing request through RequestBuilderUtils,
 * then continues the chain with the rewritten request.
 */
package com.bramerel.map.auth;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 该拦截器是OkHttp的拦截器，在每个请求进行前，都向请求头添加version和identifier字段。
 */
public class InjectVersionInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(RequestBuilderUtils.getAddVersionHeaderRequest(chain));
    }
}
