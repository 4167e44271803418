package com.oblalio.android.activity;

import static com.oblalio.android.TestServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.oblalio.android.Configure;
import com.oblalio.android.PreferenceUtils;
import com.oblalio.android.ServerSetting;
import com.oblalio.android.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Rule public TestServer testServer = new TestServer();

    private SplashActivity startSplash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void registersTheDeviceAndOpensMain() {
        SplashActivity splash = startSplash();
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // the token task failed (no push server), so the flag stays for MainActivity to retry
        assertTrue(PreferenceUtils.Companion.getNeedUpdatePushToken(splash));
        assertFalse(PreferenceUtils.Companion.getUDID(splash).isEmpty());
    }

    @Test
    public void serverAlertShowsItsButtonsAndHttpActionOpensTheBrowser() {
        Configure.APP_VERSION = "9.9.1";
        try {
            SplashActivity splash = startSplash();
            idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
            assertEquals("More", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
            Intent browser = shadowOf(splash).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertTrue(browser.getDataString().endsWith("/webview/en/aboutUs"));
        } finally {
            Configure.APP_VERSION = "1.0";
        }
    }
}
