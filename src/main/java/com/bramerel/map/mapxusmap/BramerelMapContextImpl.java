package com.bramerel.map.mapxusmap;

import android.content.Context;

import com.bramerel.map.mapxusmap.api.map.interfaces.IBramerelMapContext;
import com.mapbox.mapboxsdk.Mapbox;

/**
 * The SDK's start-up: the map engine gets the application context (no access token: the styles
 * come from the map server).
 */
public class BramerelMapContextImpl implements IBramerelMapContext {

    public BramerelMapContextImpl() {
    }

    @Override
    public void init(Context context) {
        Mapbox.getInstance(context, null);
    }
}
