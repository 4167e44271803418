/*
 * Sends blocking HTTP requests through one shared OkHttpClient and returns the response body as
 * text. The public methods differ by request shape: a plain GET, a GET with headers, a form POST
 * or a JSON POST. Both POST forms pass through the private RequestBody overload. Each call runs on
 * the caller's thread and throws IOException on network failure. The HTTP status is never checked,
 * so an error response's body comes back like any other.
 */
package com.oblalio.android.api

import androidx.core.util.Pair

import com.oblalio.android.Utility

import java.io.IOException

import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class NetworkManager {
    companion object {

        internal val TAG = "NetworkManager"

        /**
         * Every request uses this one client, so OkHttp can reuse its connections across calls.
         */
        internal var client = OkHttpClient()

        @Throws(IOException::class)
        fun postToOkHttpClient(url: String): String? {
            Utility.Log(TAG, "postToOkHttpClient without params=$url")
            // No method is set, so Request.Builder defaults to GET.
            val builder = Request.Builder()
            val request = builder.url(url).build()

            // string() reads the whole body and closes it; a response without a body yields null.
            client.newCall(request).execute().body?.string().let {
                Utility.Log(TAG, "postToOkHttpClient without params, result=${it}")
                return it
            }
        }

        @Throws(IOException::class)
        fun postToOkHttpClientWithHeader(url: String, headers: List<Pair<String, String>>): String? {
            Utility.Log(TAG, "postToOkHttpClient without params=$url")
            val builder = Request.Builder()
            builder.url(url)
            if (headers.size > 0) {
                for (h in headers) {
                    // addHeader keeps earlier values, so a repeated name sends that header more
                    // than once.
                    builder.addHeader(h.first, h.second)
                }
            }

            val request = builder.build()
            client.newCall(request).execute().body?.string().let {
                Utility.Log(TAG, "postToOkHttpClient without params, result=${it}")
                return it
            }
        }

        @Throws(IOException::class)
        fun postToOkHttpClient(url: String, list: List<Pair<String, String>>?): String? {
            val builder = FormBody.Builder()
            val size = list?.size
            if (list != null) {
                for (i in 0 until size!!) {
                    Utility.Log(TAG, "post_param=" + list[i].first + ",value=" + list[i].second)
                    // Pairs with a null value are logged but left out of the form, and a null list
                    // posts an empty form.
                    if (null != list[i].second) {
                        builder.add(list[i].first, list[i].second)
                    }
                }
            }
            val body = builder.build()
            return postToOkHttpClient(url, body)
        }

        @Throws(IOException::class)
        fun postToOkHttpClient(url: String, json: String): String? {
            // The json text is sent as given, with no check that it is valid JSON.
            val JSON = "application/json; charset=utf-8".toMediaType()
            val body = json.toRequestBody(JSON)
            Utility.Log(TAG, "post_param=" + json)
            return postToOkHttpClient(url, body)

        }

        @Throws(IOException::class)
        private fun postToOkHttpClient(url: String, body: RequestBody): String? {
            var resp: String? = null
            val request = Request.Builder()
                .url(url)
                .post(body)
                .build()

            val response = client.newCall(request).execute()
            if (null != response) {
                val body = response.body
                if (null != body) {
                    resp = body.string()
                }
            }
            Utility.Log(TAG, "okHttpClient url=$url")
            Utility.Log(TAG, "okHttpClient result= $resp")
            return resp
        }
    }
}
