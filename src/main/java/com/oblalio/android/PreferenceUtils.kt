/*
 * Reads and writes app values such as a device ID, push token, car park card number, notification
 * counters and service tokens. It uses a private preferences file named after the package. Every
 * setter opens the file through get and writes with commit, so the value is on disk when the call
 * returns, and each getter supplies a default for a missing key.
 */
package com.oblalio.android

import android.content.Context
import android.content.SharedPreferences

class PreferenceUtils {

    companion object {

        /**
         * Declared as an operator so callers can write PreferenceUtils[context]; this file is
         * separate from the default preferences that LocaleHelper uses.
         */
        operator fun get(context: Context): SharedPreferences {
            return context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        }

        /**
         * Passing null removes the key, after which getUDID returns an empty string.
         */
        fun setUDID(context: Context, value: String?) { get(context).edit().putString("AndroidUDID", value).commit() }
        fun getUDID(context: Context): String = get(context).getString("AndroidUDID", "") ?: ""

        fun setPushToken(context: Context, value: String) { get(context).edit().putString("Push_Token", value).commit() }
        fun getPushToken(context: Context): String = get(context).getString("Push_Token", "") ?: ""

        fun setNeedUpdatePushToken(context: Context, value: Boolean) { get(context).edit().putBoolean("Need_update_push", value).commit() }
        /**
         * Defaults to true, so a fresh install reports that the push token needs updating.
         */
        fun getNeedUpdatePushToken(context: Context): Boolean = get(context).getBoolean("Need_update_push", true)

        fun setCarOctopusCardNum(context: Context, value: String) { get(context).edit().putString("Car_Park_Octopus", value).commit() }
        fun getCarOctopusCardNum(context: Context): String = get(context).getString("Car_Park_Octopus", "") ?: ""

        fun setPendingIntentRequestCode(context: Context, value: Int) { get(context).edit().putInt("Pending_Request_Code", value).commit() }
        /**
         * Reads 0 until first set, as does getNotificationID.
         */
        fun getPendingIntentRequestCode(context: Context): Int = get(context).getInt("Pending_Request_Code", 0)

        fun setNotificationID(context: Context, value: Int) { get(context).edit().putInt("Notification_ID", value).commit() }
        fun getNotificationID(context: Context): Int = get(context).getInt("Notification_ID", 0)

        fun setSPlusToken(context: Context, value: String) { get(context).edit().putString("SPlus_String_token", value).commit() }
        fun getSPlusToken(context: Context): String = get(context).getString("SPlus_String_token", "") ?: ""

        fun setToiletApiToken(context: Context, value: String) { get(context).edit().putString("toilet_api_token", value).commit() }
        fun getToiletApiToken(context: Context): String = get(context).getString("toilet_api_token", "")!!
    }
}
