/*
 * Activity-result contract for picking a point of interest. The step selects the floor picker
 * (one) or the POI picker (two), and either one receives the SearchPoiInput under its ID. The
 * result is read from the returned intent.
 */
package com.oblalio.android.activity

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract

import com.bramerel.map.mapxusmap.api.services.model.poi.PoiInfo

class SelectPoi(val step: Step) : ActivityResultContract<SearchPoiInput, PoiInfo?>() {
    enum class Step {
        one,two
    }
    override fun createIntent(context: Context, input: SearchPoiInput): Intent {
        val intent = when(step){
            Step.one -> Intent(context, NavFloorsActivity::class.java).putExtra(
                SearchPoiInput.ID,input
            )
            Step.two -> Intent(context, NavPoisActivity::class.java).putExtra(
                SearchPoiInput.ID,input
            )
        }
        return intent
    }

    override fun parseResult(resultCode: Int, intent: Intent?): PoiInfo? {
        if (resultCode != Activity.RESULT_OK){
            return null
        }
        // Here ID resolves to SelectPoi.ID, so the called activity must put a Parcelable PoiInfo
        // under that key. A missing intent or extra yields null.
        return intent?.getParcelableExtra<PoiInfo?>(ID)
    }

    companion object {
        const val ID: String = "SelectPoi"
    }

}
