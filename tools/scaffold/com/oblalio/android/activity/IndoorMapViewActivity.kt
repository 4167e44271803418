package com.oblalio.android.activity

import com.oblalio.android.base.BaseLocationActivity

/**
 * Build scaffold, not app code: while tools/build-excluded.txt leaves the indoor map out of the
 * build (the map SDK does not compile yet), this empty screen stands in for the real
 * src/main/java/.../IndoorMapViewActivity.kt so that the screens that start it compile. The build
 * copies it only where the real file is left out.
 */
class IndoorMapViewActivity : BaseLocationActivity() {
    var showToiletVacancy = false
}
