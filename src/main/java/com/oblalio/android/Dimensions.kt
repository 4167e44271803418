package com.oblalio.android

/**
 * dp to pixels, with the density that Utility.initialConfiguration keeps in Configure.
 */
fun dp(value: Int): Int = Math.round(value * Configure.SCREEN_DENSITY)

@JvmName("intDp")
fun Int.dp(): Int = dp(this)
