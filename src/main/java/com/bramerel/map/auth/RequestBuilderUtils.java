/*
 * Builds the header-augmented requests that the interceptors forward. Both methods read the
 * singleton CognitoContext, so an initCognito call must have succeeded first.
 */
package com.bramerel.map.auth;

import android.text.TextUtils;

import okhttp3.Interceptor;
import okhttp3.Request;

public class RequestBuilderUtils {

    /**
     * When the token is empty, the call is cancelled and the original request is returned without
     * a token header; otherwise the "token" header is set, replacing any existing value.
     */
    public static Request getAddTokenHeaderRequest(Interceptor.Chain chain) {
        String idToken = CognitoContext.getCognitoContext().getIdToken();
        //取消请求
        if (TextUtils.isEmpty(idToken)){ //如果token为空则取消请求
            chain.call().cancel();
        }
        Request request = chain.request();

        if (!TextUtils.isEmpty(idToken)) {
            request = request.newBuilder()
                    .header("token", idToken)
                    .build();
        }
        return request;
    }

    public static Request getAddVersionHeaderRequest(Interceptor.Chain chain) {
        // The headers are set only when the request and its URL are non-null; header() replaces
        // any existing value with the same name.
        if (chain.request() != null && chain.request().url() != null) {
            String identifier = CognitoContext.getCognitoContext().getIdentifier();
            String version = CognitoContext.getCognitoContext().getVersionName(chain.request().url().toString());
            return chain.request().newBuilder()
                    .header("identifier", identifier)
                    .header("sdkVersion", version)
                    .build();
        }
        return chain.request();
    }

}
