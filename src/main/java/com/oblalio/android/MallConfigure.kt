/*
 * Holds fixed settings for one mall: server URLs, a privacy page link chosen by language, car park
 * site codes and coordinates, and layout toggles.
 */
package com.oblalio.android

class MallConfigure {

    companion object {
        val mallName = Configure.Mall.YM2

        fun getDomain(): String = ServerSetting.url("https://mall.example/")

        fun getWebviewDomain(): String = ServerSetting.url("https://mall.example/webview/")

        /**
         * The locale path segment follows the current API language: tc gives zh-HK, en gives
         * en-US, and sc or any other value gives zh-CN.
         */
        fun getPrivacyURL(): String = "https://www.group.example/${when {
            LocaleHelper.LANG_TC.equals(AppConstants.getCurrAPILanguage(), ignoreCase = true) -> "zh-HK"
            LocaleHelper.LANG_EN.equals(AppConstants.getCurrAPILanguage(), ignoreCase = true) -> "en-US"
            else -> "zh-CN"
        }}/Special-Pages/Personal-Data-(Privacy)-Policy"

        fun getSPlusMemberInfoApi(): String = ServerSetting.url("https://appgw.rewards.example/app_gateway/api/v1/external/oc/userInfo")

        val isHardCodedParkingImage = true
        /**
         * Only the first site code and geo point hold values; the second and third are empty
         * strings.
         */
        val carParkNum = 1
        val carParkSite1 = "GRCL"
        val carParkSite2 = ""
        val carParkSite3 = ""

        /** Car Park Geo Points: (lat, lng) */
        val carpark1: Array<String> = arrayOf("22.314913579077583", "114.22425182029632")
        val carpark2: Array<String> = arrayOf("", "")
        val carpark3: Array<String> = arrayOf("", "")

        val Layout_show_movie = false // Show movie
        val Layout_Landing_showOCPlus = false // Show OC Plus on landing page
        val Layout_Transport_taxiCam = false // Show Transport Taxi Cam
        val Layout_Transport_CrossBorderBus = false // Show Transport Cross Border Bus
        val Layout_show_OCKids = false
        val Layout_show_OCStemLab = false // Show OC STEM Lab
        val Layout_show_beauty = false // Show Beauty
    }
}
