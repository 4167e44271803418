/*
 * Reuses the event screen unchanged but keeps only gift-category groups. newInstance always sets
 * non-null arguments, using an empty Bundle when none is given.
 */
package com.oblalio.android.fragment.ockids

import android.os.Bundle

import com.oblalio.android.api.ApiResponseObject

class KidsGiftFragment : KidsEventFragment() {

    override fun getCategoryIDForFiltering() = ApiResponseObject.SinoIDGiftGroupObject.Group_Category_Gift

    companion object {
        fun newInstance(bundle: Bundle?): KidsGiftFragment {
            val fragment = KidsGiftFragment()
            if (bundle != null) {
                fragment.arguments = bundle
            } else {
                fragment.arguments = Bundle()
            }
            return fragment
        }
    }

}
