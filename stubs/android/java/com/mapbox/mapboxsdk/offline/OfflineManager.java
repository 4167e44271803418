// Stand-in for the Mapbox Maps SDK v9 (com.mapbox.mapboxsdk.offline.OfflineManager): the ambient cache clear, which here
// has no tile cache to clear and reports success on the main thread.
package com.mapbox.mapboxsdk.offline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class OfflineManager {
    private static OfflineManager instance;
    private int ambientCacheClears;

    public interface FileSourceCallback {
        void onSuccess();

        void onError(String message);
    }

    public static synchronized OfflineManager getInstance(Context context) {
        if (instance == null) instance = new OfflineManager();
        return instance;
    }

    public void clearAmbientCache(FileSourceCallback callback) {
        ambientCacheClears++;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) callback.onSuccess();
        });
    }

    public int getAmbientCacheClears() {
        return ambientCacheClears;
    }
}
