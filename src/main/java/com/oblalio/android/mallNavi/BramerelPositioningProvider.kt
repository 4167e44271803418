package com.oblalio.android.mallNavi

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.bramerel.map.mapxusmap.positioning.ErrorInfo
import com.bramerel.map.mapxusmap.positioning.IndoorLocation
import com.bramerel.map.mapxusmap.positioning.IndoorLocationProvider
import com.bramerel.positioning.positioning.api.BramerelLocation
import com.bramerel.positioning.positioning.api.BramerelPositioningClient
import com.bramerel.positioning.positioning.api.BramerelPositioningListener
import com.bramerel.positioning.positioning.api.ErrorInfo as PositioningErrorInfo

/**
 * The map's location source, fed by the positioning SDK: each BramerelLocation becomes an
 * IndoorLocation (building = building id, floor = floor code, which the map's location layer
 * matches against its floor names), the heading goes to the compass and errors keep their code and
 * message. The client follows the owner's lifecycle (pause, resume, stop on destroy) by itself.
 */
class BramerelPositioningProvider(owner: LifecycleOwner, context: Context) : IndoorLocationProvider(),
    BramerelPositioningListener {

    private val client: BramerelPositioningClient = BramerelPositioningClient.getInstance(owner, context)
    private var started = false

    override fun start() {
        if (started) return
        started = true
        client.addPositioningListener(this)
        client.start()
        dispatchOnProviderStarted()
    }

    override fun stop() {
        if (!started) return
        started = false
        client.removePositioningListener(this)
        client.stop()
        dispatchOnProviderStopped()
    }

    override fun isStarted(): Boolean = started

    override fun onLocationChange(location: BramerelLocation) {
        val indoorLocation = IndoorLocation(location, location.buildingId, location.bramerelFloor?.code)
        indoorLocation.accuracy = location.accuracy
        dispatchIndoorLocationChange(indoorLocation)
    }

    override fun onOrientationChange(orientation: Float, sensorAccuracy: Int) {
        dispatchCompassChange(orientation, sensorAccuracy)
    }

    override fun onError(errorInfo: PositioningErrorInfo) {
        dispatchOnProviderError(ErrorInfo(errorInfo.errorCode, errorInfo.errorMessage))
    }
}
