/*
 * Checks the splash screen's start-up against the TestServer rule. Normally it registers the
 * device and opens MainActivity; depending on Configure.APP_VERSION the server's answer brings a
 * forced update, a two-button alert or an item list instead. APP_VERSION is a static, so every
 * test that changes it puts "1.0" back in finally. A stopped server shows the registration retry
 * limit.
 */
package com.oblalio.android.activity;

import static com.oblalio.android.TestServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.oblalio.android.Configure;
import com.oblalio.android.PreferenceUtils;
import com.oblalio.android.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Rule public TestServer testServer = new TestServer();

    private SplashActivity startSplash() {
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void registersTheDeviceAndOpensMain() {
        SplashActivity splash = startSplash();
        // peekNextStartedActivity waits without using up the intent, so getNextStartedActivity can
        // still read it.
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // the token task failed (no push server), so the flag stays for MainActivity to retry
        assertTrue(PreferenceUtils.Companion.getNeedUpdatePushToken(splash));
        // A non-empty UDID shows the device id was stored during start-up.
        assertFalse(PreferenceUtils.Companion.getUDID(splash).isEmpty());
    }

    @Test
    public void tooOldVersionGetsTheForceUpdateDialogWhoseButtonOpensTheStore() {
        // With 0.9.0 the answer counts as too old, so the forced update dialog comes instead of
        // MainActivity.
        Configure.APP_VERSION = "0.9.0";
        try {
            SplashActivity splash = startSplash();
            idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("A new version is available. Please update the app.", shadowOf(dialog).getMessage().toString());
            assertTrue(splash.getNeedForceUpdate());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
            // The positive button opens the app's own store page through a market: link.
            assertEquals("market://details?id=com.oblalio.android", shadowOf(splash).getNextStartedActivity().getDataString());
        } finally {
            Configure.APP_VERSION = "1.0";
        }
    }

    @Test
    public void moreThanTwoButtonsBecomeAnItemList() {
        // With 9.9.2 the alert has three buttons, which the dialog shows as an item list under a
        // title.
        Configure.APP_VERSION = "9.9.2";
        try {
            startSplash();
            idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(3, dialog.getItems().length);
            assertEquals("Choose one", dialog.getTitle().toString());
        } finally {
            Configure.APP_VERSION = "1.0";
        }
    }

    @Test
    public void unreachableServerIsRetriedTenTimesThenLeftAlone() {
        // With the server stopped, every registration request fails.
        testServer.server.stop();
        SplashActivity splash = startSplash();
        // Waits for the tenth retry, then runs the looper one more second to check that no further
        // retry, started activity or dialog follows.
        idleUntil(() -> splash.getRegisterDeviceRetryCount() == 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(10, splash.getRegisterDeviceRetryCount());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void serverAlertShowsItsButtonsAndHttpActionOpensTheBrowser() {
        // With 9.9.1 the alert has two buttons, and the positive one's http action opens an
        // ACTION_VIEW link.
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
