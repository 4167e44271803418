/*
 * Runs one HTTP request plus Gson decoding in a background task and passes the decoded object to
 * an OnGettingDataDone callback. A request or decoding failure reaches the callback as a null
 * result, with the cause stored in exception.
 */
package com.oblalio.android.api

import androidx.core.util.Pair

import com.google.gson.Gson
import com.oblalio.android.base.BaseAsyncTask

import java.lang.reflect.Type

class ConnectionMgr {

    interface OnGettingDataDone<T> {
        fun onSuccess(result: T?)
    }

    class GeneralAsyncTask<T>(
        var url: String,
        var paramObj: ApiRequestObject.BaseParams?,
        var type: Type,
        var callback: OnGettingDataDone<T>? // for callback sucesss
    ) : BaseAsyncTask<Void, Void, T>() {
        var header: List<Pair<String, String>>? = null

        override fun doInBackground(vararg para: Void?): T? {
            var jsonInfo: String?
            try {
                // With no paramObj the call is a GET, and headers are added only if header was set
                // before execute. With a paramObj it becomes a form POST of its params.
                jsonInfo = if (paramObj == null) {
                    if (header != null) {
                        NetworkManager.postToOkHttpClientWithHeader(url, header!!)
                    } else {
                        NetworkManager.postToOkHttpClient(url)
                    }
                } else {
                    NetworkManager.postToOkHttpClient(url, paramObj?.params)
                }
            } catch (e: Exception) {
                exception = e

                return null
            }

            try {
                val gson = Gson()
                return if (jsonInfo != null) {
                    gson.fromJson<T>(jsonInfo, type)
                } else {
                    null
                }
            } catch (e: Exception) {
                try {
                    // When decoding fails and the caller asked for String, the raw response text
                    // is returned unchanged.
                    if (type == String::class.java && jsonInfo != null) {
                        return jsonInfo as T?
                    }
                } catch (e2: Exception) {
                }

                exception = e
            }

            return null
        }

        override fun onPostExecute(result: T?) {
            super.onPostExecute(result)
            // With no callback the result is dropped, and a null result cannot be told apart from
            // a failure without checking exception.
            if (callback != null) {
                callback!!.onSuccess(result)
            }
        }

        fun execute() {
            this.executeOnExecutor(BaseAsyncTask.executor, null)
        }
    }
}
