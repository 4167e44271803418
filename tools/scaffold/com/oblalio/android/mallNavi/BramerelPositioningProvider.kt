package com.oblalio.android.mallNavi

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.bramerel.map.mapxusmap.positioning.IndoorLocationProvider

/**
 * Build scaffold, not app code: stands in while com/oblalio/android/mallNavi (the positioning SDK's
 * provider, written by the positioning part) is left out of the build by tools/build-excluded.txt,
 * so that IndoorMapFragment compiles. It starts nothing and reports no location. The build copies
 * it only where the real file is left out.
 */
class BramerelPositioningProvider(private val owner: LifecycleOwner, private val context: Context) :
    IndoorLocationProvider() {
    private var started = false

    override fun start() {
        started = true
    }

    override fun stop() {
        started = false
    }

    override fun isStarted(): Boolean = started
}
