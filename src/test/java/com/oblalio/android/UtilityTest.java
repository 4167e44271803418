/*
 * Checks the app's start-up figures and its URL intent routing on a 360x640 dp xhdpi screen.
 * initialConfiguration fills the Configure fields and keeps the first device id it sees.
 * getUrlIntentAction maps each scheme to an intent, giving ACTION_DIAL only once an activity
 * resolves it.
 */
package com.oblalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UtilityTest {
    @Test
    public void initialConfigurationKeepsScreenDeviceAndAppFiguresAndTheDeviceId() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        PreferenceUtils.Companion.setUDID(app, "");
        Utility.Companion.initialConfiguration(app);
        // 360 dp times density 2.0 gives 720 px wide, and 640 dp gives 1280 px high.
        assertEquals(720, Configure.SCREEN_WIDTH);
        assertEquals(1280, Configure.SCREEN_HEIGHT);
        assertEquals(2.0f, Configure.SCREEN_DENSITY, 0f);
        assertEquals(Build.VERSION.RELEASE, Configure.SYSTEM_SDK_VERSION);
        assertEquals("1.0", Configure.APP_VERSION);
        assertEquals("Oblalio Mall", Configure.APP_NAME);
        // The kept id is the ANDROID_ID put above.
        assertEquals("0123456789abcdef", PreferenceUtils.Companion.getUDID(app));
        // a kept id stays, whatever the device says later
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "fedcba9876543210");
        Utility.Companion.initialConfiguration(app);
        assertEquals("0123456789abcdef", PreferenceUtils.Companion.getUDID(app));
        // dp(15) at density 2.0 is round(30.0), which is 30.
        assertEquals(Math.round(15 * 2.0f), DimensionsKt.dp(15));
    }

    @Test
    public void urlIntentActionRoutesEachSchemeToAnAppThatTakesItElseToAPlainView() {
        Application app = RuntimeEnvironment.getApplication();
        // No activity resolves a dial intent yet, so the tel: URL falls back to ACTION_VIEW.
        Intent dial = Utility.Companion.getUrlIntentAction(app, "tel:21234567");
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "dialer";
        dialer.activityInfo.name = "Dial";
        // Registers an activity for ACTION_DIAL with this exact tel: URI, after which the same URL
        // gives a dial intent.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:21234567")), dialer);
        assertEquals(Intent.ACTION_DIAL, Utility.Companion.getUrlIntentAction(app, "tel:21234567").getAction());

        Intent sms = Utility.Companion.getUrlIntentAction(app, "sms:123:hi");
        // The sms: and market: URLs keep their data string as given.
        assertEquals("sms:123:hi", sms.getDataString());
        assertEquals("market://details?id=x.y", Utility.Companion.getUrlIntentAction(app, "market://details?id=x.y").getDataString());
        // An https URL gets no intent here: the method returns null.
        assertNull(Utility.Companion.getUrlIntentAction(app, "https://mall.example/about"));
    }
}
