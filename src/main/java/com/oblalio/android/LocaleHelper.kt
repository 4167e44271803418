/*
 * Chooses the app's display language, stores its code (en, tc or sc) in the default shared
 * preferences and applies it to a Context. setLocale reads the stored code, or on first use
 * derives one from the device locale and stores it. It then builds the matching Locale and passes
 * it to updateResourcesLegacy, whose returned Context callers must use. getMapLangCode turns the
 * same stored code into a script tag.
 */
package com.oblalio.android

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.preference.PreferenceManager
import java.util.Locale

@Suppress("DEPRECATION")
class LocaleHelper {
    companion object {
        /**
         * Preference key shared by getPersistedLanguage and persistLanguage.
         */
        private val SELECTED_LANGUAGE = "Locale.Helper.Selected.Language"
        val LANG_EN = "en"
        val LANG_TC = "tc"
        val LANG_SC = "sc"

        /**
         * An unset or unrecognised stored value falls back to en; for example, a stored tc gives
         * zh-Hant.
         */
        fun getMapLangCode(context: Context): String {
            return when (getPersistedLanguage(context, null)) {
                LANG_EN -> "en"
                LANG_TC -> "zh-Hant"
                LANG_SC -> "zh-Hans"
                else -> "en"
            }
        }

        fun getChineseTCLocale(): Locale {
            var locale = Locale("zh", "TW")
            // Locale.Builder exists only from API 21, so older devices get a region-only locale
            // without the Hant script.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) locale = Locale.Builder().setLanguage("zh").setRegion("TW").setScript("Hant").build()
            return locale
        }

        fun getChineseSCLocale(): Locale {
            var locale = Locale("zh", "CN")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) locale = Locale.Builder().setLanguage("zh").setRegion("CN").setScript("Hans").build()
            return locale
        }

        fun setLocale(context: Context): Context {

            var language: String? = getPersistedLanguage(context, null)

            // This branch runs only when nothing is stored yet, and the code derived here is
            // persisted so later calls skip detection.
            if (language == null) {
                Locale.getDefault()
                language = Locale.getDefault().language
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val langCode: String = java.util.Locale.getDefault().toLanguageTag()
                    // Matches on the script subtag: zh-Hans-CN gives sc, zh-Hant-HK gives tc and
                    // en-US gives en.
                    language = when {
                        langCode.contains("Hans") -> LANG_SC
                        langCode.contains("Hant") -> LANG_TC
                        else -> LANG_EN
                    }
                } else if (Build.VERSION.SDK_INT <= 21) {
                    // Below API 21, any language other than en becomes sc when the country is CN
                    // and tc otherwise.
                    if (!"en".equals(language, ignoreCase = true)) language = if ("cn".equals(java.util.Locale.getDefault().country, ignoreCase = true)) LANG_SC else LANG_TC
                }
                persistLanguage(context, language)
            }

            var locale = Locale("en")
            when (language) {
                LANG_TC -> locale = getChineseTCLocale()
                LANG_SC -> locale = getChineseSCLocale()
            }
            return updateResourcesLegacy(context, locale)
        }

        fun updateResourcesLegacy(context: Context, locale: Locale): Context {
            Locale.setDefault(locale)
            val resources: Resources = context.resources
            val configuration: Configuration = resources.configuration
            // Edits a copy rather than the Resources' own configuration object.
            val c = Configuration(configuration)
            c.locale = locale
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                c.setLayoutDirection(locale)
            }
            // From API 17 the original context is left unchanged and a new one carrying the locale
            // is returned; below that the resources are updated in place and the same context is
            // returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return context.createConfigurationContext(c)
            } else {
                resources.updateConfiguration(c, resources.displayMetrics)
            }
            return context
        }

        fun getPersistedLanguage(context: Context, defaultLanguage: String?): String? {
            val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            return preferences.getString(SELECTED_LANGUAGE, defaultLanguage)
        }

        fun persistLanguage(context: Context, language: String) {
            // apply writes to disk asynchronously, but getPersistedLanguage sees the new value at
            // once.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(SELECTED_LANGUAGE, language).apply()
        }
    }
}
