/*
 * Serializable search options, passed in intents under ID; hideTapOnMap starts as false.
 */
package com.oblalio.android.activity

import java.io.Serializable

class SearchPoiInput (): Serializable  {
    var keywords : String? = null
    var floor : String? = null
    var hideTapOnMap = false

    companion object {
        const val ID: String = "SearchPoiInput"
    }
}
