/*
 * Start-up step of the map SDK, given the application context.
 */
package com.bramerel.map.mapxusmap.api.map.interfaces;

import android.content.Context;

public interface IBramerelMapContext {
    void init(Context context);
}
