/*
 * Keeps the locally cached map tiles in step with a server-side tile version. A check fetches the
 * version on a background network thread and compares it with the version stored in shared
 * preferences. When the server's version is higher, the ambient tile cache is cleared. The new
 * version is saved only after the clear succeeds, so a failed clear is retried on the next check.
 * The prefs and tileVersion fields are filled by the check before the clear reads them.
 */
package com.bramerel.map.mapxusmap;

import android.content.Context;
import android.content.SharedPreferences;

import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.bramerel.map.mapxusmap.services.model.CacheVersionDto;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CacheVersionManager {
    private static final String cacheVersionPrefName = "cache_version";

    private SharedPreferences prefs;
    private static final String tileVersionKey = "tile_version";
    private int tileVersion;
    private CacheVersionApi cacheVersionApi;
    private AppExecutors executor = new AppExecutors();
    private Context context;

    public CacheVersionManager(Context context) {
        this.context = context;

        // The Retrofit base URL comes from the style configuration when the manager is built.
        // Later changes to that URL do not affect this instance.
        final OkHttpClient httpClient = HttpClientFactory.newHttpClient(true);
        Retrofit retrofit = new Retrofit.Builder().client(httpClient)
                .baseUrl(StyleConfigManager.getInstance().getCacheControlUrl())
                .addConverterFactory(GsonConverterFactory.create()).build();

        cacheVersionApi = retrofit.create(CacheVersionApi.class);


    }

    private void clearAmbientCache2() {
        //清除离线地图
        OfflineManager.getInstance(context).clearAmbientCache(new OfflineManager.FileSourceCallback() {
            @Override
            public void onSuccess() {
                // The number saved here is the server version set by the check just before the
                // clear was started.
                prefs.edit().putInt(tileVersionKey, tileVersion).apply();
            }

            @Override
            public void onError(String pt) {
                // the stored tile version stays unchanged
            }
        });
    }

    public void checkCacheVersion() {

        // The call is created on the caller's thread but executed synchronously on the network
        // executor. A new call is made for each check.
        final Call<CacheVersionDto> call = cacheVersionApi.getCacheVersion();

        executor.getNetworkIO().execute(new Runnable() {
            @Override
            public void run() {
                Response<CacheVersionDto> response;
                CacheVersionDto responseDto;

                try {
                    // Network errors and parse exceptions end the check silently, leaving the
                    // cache and the stored version untouched.
                    response = call.execute();
                    responseDto = parseVersion(response);
                    if (responseDto == null) {
                        return;
                    }
                } catch (Exception e) {
                    return;
                }

                prefs = context.getSharedPreferences(cacheVersionPrefName, 0);

                // When no version has been stored yet, -1 is used. For example, with nothing
                // stored and a server version of 3, the check sees 3 > -1, clears the cache and
                // then stores 3.
                tileVersion = prefs.getInt(tileVersionKey, -1);
                if (responseDto.getVersion().getTile() > tileVersion) {

                    tileVersion = responseDto.getVersion().getTile();

                    clearAmbientCache2();


                }

            }
        });


    }

    private CacheVersionDto parseVersion(Response<CacheVersionDto> response) {
        // Non-2xx responses give null, so the check stops without clearing.
        if (!response.isSuccessful()) {
            return null;
        }
        return response.body();
    }


}
