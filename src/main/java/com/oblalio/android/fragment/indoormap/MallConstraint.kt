/*
 * Holds fixed map data for one indoor building: a building id, four toilet identifiers with point
 * and camera coordinates, and two rectangular bounds. Each lookup function switches on the
 * identifier string and returns the matching coordinate, floor label or anchor pair. Unknown ids
 * fall back to a default LatLng, an empty string or null. The identifiers are mutable companion
 * vars, so the when branches compare against whatever values they hold at call time.
 */
package com.oblalio.android.fragment.indoormap

import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds

class MallConstraint() {
    companion object {
        var building = "f0a97eb7874f47e39a249e2306ff54a7"

        var toilet1F = "1F"
        var toilet2F = "2F"
        var toilet3FE = "3FE"
        var toilet3FW = "3FW"

        var toilet1FCoordinate = LatLng(22.314044659789303, 114.22537625823236)
        var toilet2FCoordinate = LatLng(22.31423975021694, 114.2253151459957)
        var toilet3FECoordinate = LatLng(22.314343240954784, 114.22535800227854)
        var toilet3FWCoordinate = LatLng(22.314422998541374, 114.2245252215958)

        var toilet1FCamera = LatLng(22.31404491039669, 114.22539439880501)
        var toilet2FCamera = LatLng(22.314288550102503, 114.22534040332977)
        var toilet3FWCamera = LatLng(22.314395703681058, 114.2245081225285)

        var toilet3FECamera = LatLng(22.31436361999782, 114.22539462918974)

        /**
         * Returns the point coordinate for an identifier, for example "3FE" gives
         * toilet3FECoordinate. Any unmatched id yields a default-constructed LatLng rather than
         * null, so callers cannot tell a miss by nullity.
         */
        fun getLatLng(id: String): LatLng{
            return when (id) {
                toilet1F -> {
                    toilet1FCoordinate
                }

                toilet2F -> {
                    toilet2FCoordinate
                }

                toilet3FE -> {
                    toilet3FECoordinate
                }

                toilet3FW -> {
                    toilet3FWCoordinate
                }

                else -> {
                    LatLng()
                }
            }
        }

        /**
         * Merges the two third-floor identifiers into one label: "3FE" and "3FW" both give "3F",
         * "1F" gives "1F", and an unknown id gives an empty string.
         */
        fun getFloor(id: String): String{
            return when (id) {
                toilet1F -> {
                    "1F"
                }

                toilet2F -> {
                    "2F"
                }

                toilet3FE -> {
                    "3F"
                }

                toilet3FW -> {
                    "3F"
                }

                else -> {
                    ""
                }
            }
        }

        /**
         * Gives a two-value pair per identifier. Only toilet3FW differs, with 0.5 as its first
         * value. Unknown ids return null, so callers must handle absence.
         */
        fun getAnchor(id: String): Array<Float>?{
            return when (id) {
                toilet1F -> {
                    arrayOf(0F, 1F)
                }

                toilet2F -> {
                    arrayOf(0F, 1F)
                }

                toilet3FE -> {
                    arrayOf(0F, 1F)
                }

                toilet3FW -> {
                    arrayOf(0.5F, 1F)
                }

                else -> {
                    null
                }
            }
        }

        val BOUND_CORNER_NW = LatLng(22.31613609882837, 114.22215919503289)
        val BOUND_CORNER_SE = LatLng(22.31280428314728, 114.22748105233995)
        /**
         * The builder produces the smallest box containing both corners, so the NW and SE points
         * set its north, south, east and west edges.
         */
        val RESTRICTED_BOUNDS_AREA = LatLngBounds.Builder()
            .include(BOUND_CORNER_NW)
            .include(BOUND_CORNER_SE)
            .build()


        val MALL_CORNER_NW = LatLng(22.315123614727025, 114.22374908397464)
        val MALL_CORNER_SE = LatLng(22.313296355031735, 114.22597154558439)
        /**
         * Built the same way as RESTRICTED_BOUNDS_AREA, with both corners lying inside that outer
         * box, for example latitude 22.3151 is below the outer 22.3161.
         */
        val MALL_BOUNDS_AREA = LatLngBounds.Builder()
            .include(MALL_CORNER_NW)
            .include(MALL_CORNER_SE)
            .build()
    }
}
