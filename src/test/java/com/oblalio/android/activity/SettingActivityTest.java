/*
 * Checks that picking the "tc" language in settings persists it, makes it the API language used to
 * build server URLs, renames the general notification channel and closes the screen. A reopened
 * settings screen must then link its legal pages in that language. The API language and the
 * default Locale are process-wide statics, so the @After step puts English back for later tests.
 */
package com.oblalio.android.activity;

import static com.oblalio.android.TestServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.oblalio.android.AppConstants;
import com.oblalio.android.Configure;
import com.oblalio.android.LocaleHelper;
import com.oblalio.android.R;
import com.oblalio.android.TestServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Rule public TestServer testServer = new TestServer();

    @After
    public void backToEnglish() {
        AppConstants.updateCurrentApiLanguage(LocaleHelper.Companion.getLANG_EN());
        Locale.setDefault(Locale.ENGLISH);
    }

    @Test
    public void chineseIsKeptUsedByTheApiAndTheChannelAndTheScreenComesBackInIt() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = controller.get();
        // performClick returns true only when a click listener ran, so this also proves the button
        // is wired.
        assertTrue(settings.findViewById(R.id.btn_setting_tc).performClick());
        // The screen destroys itself after the switch; waiting for that lets the change finish
        // before it is checked.
        idleUntil(() -> settings.isDestroyed());
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("tc", LocaleHelper.Companion.getPersistedLanguage(app, null));
        assertEquals("tc", AppConstants.getCurrAPILanguage());
        // Configure builds paths from the language passed in, so this shows the stored language
        // reaches API URLs.
        assertTrue(Configure.getLandingInfoApi(AppConstants.getCurrAPILanguage(), "u").contains("/mall.example/api/tc/landing/info"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is renamed in the newly chosen language.
        assertEquals("一般通知", nm.getNotificationChannel("general_notification_channel_id").getName().toString());

        // A new instance must pick up "tc" from storage when it builds its legal links.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(again.findViewById(R.id.tv_setting_tnc).performClick());
        Intent legal = shadowOf(again).getNextStartedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), legal.getComponent().getClassName());
        assertTrue(legal.getStringExtra(AppConstants.BUNDLE_WEB_URL).endsWith("/mall.example/webview/tc/disclaimer"));
        assertTrue(again.findViewById(R.id.tv_setting_pic).performClick());
        assertTrue(shadowOf(again).getNextStartedActivity().getStringExtra(AppConstants.BUNDLE_WEB_URL).endsWith("/webview/tc/customerDataPolicy"));
    }
}
