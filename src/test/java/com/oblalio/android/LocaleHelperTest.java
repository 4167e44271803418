/*
 * Checks how the locale helper picks and keeps the app language: first runs with cleared
 * preferences and a chosen device locale, then the map label code for each stored language.
 */
package com.oblalio.android;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocaleHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void restore() {
        // Locale.setDefault changes the default for the whole JVM, so each test puts English back.
        Locale.setDefault(Locale.ENGLISH);
    }

    private String firstRunLanguage(String deviceTag) {
        // commit() writes synchronously, so the cleared preferences make the setLocale call below
        // a first run.
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        Locale.setDefault(Locale.forLanguageTag(deviceTag));
        LocaleHelper.Companion.setLocale(context);
        return LocaleHelper.Companion.getPersistedLanguage(context, null);
    }

    @Test
    public void firstRunTakesTheDeviceScriptAndLaterRunsKeepTheChoice() {
        assertEquals("tc", firstRunLanguage("zh-Hant-HK"));
        assertEquals("sc", firstRunLanguage("zh-Hans-CN"));
        // A Chinese tag with no script, zh-TW, gives en, the same as fr-FR.
        assertEquals("en", firstRunLanguage("zh-TW"));
        assertEquals("en", firstRunLanguage("fr-FR"));
        Locale.setDefault(Locale.forLanguageTag("zh-Hant-HK"));
        LocaleHelper.Companion.setLocale(context);
        // The last first run stored en; with preferences kept, a Hant device locale no longer
        // changes it.
        assertEquals("en", LocaleHelper.Companion.getPersistedLanguage(context, null));
    }

    @Test
    public void mapLabelsFollowTheChosenLanguageAndFallBackToEnglish() {
        LocaleHelper.Companion.persistLanguage(context, "tc");
        assertEquals("zh-Hant", LocaleHelper.Companion.getMapLangCode(context));
        LocaleHelper.Companion.persistLanguage(context, "sc");
        assertEquals("zh-Hans", LocaleHelper.Companion.getMapLangCode(context));
        LocaleHelper.Companion.persistLanguage(context, "de");
        assertEquals("en", LocaleHelper.Companion.getMapLangCode(context));
    }
}
