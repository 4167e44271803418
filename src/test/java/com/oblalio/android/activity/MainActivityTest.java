/*
 * Robolectric tests of start-up and the home screen against the TestServer. startHome runs
 * SplashActivity until it starts its next screen, then builds MainActivity from that intent; the
 * other test classes reuse it. The tests cover the landing data, the crazy ad that home starts
 * once per process, the ad's tap into the in-app browser, and a pending push token being sent to
 * the server. Each test clears the ad flag first so the ad can be offered again.
 */
package com.oblalio.android.activity;

import static com.oblalio.android.TestServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.oblalio.android.AppConstants;
import com.oblalio.android.PreferenceUtils;
import com.oblalio.android.R;
import com.oblalio.android.TestServer;
import com.oblalio.android.api.ApiResponseObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule public TestServer testServer = new TestServer();

    @Before
    public void newProcess() {
        // The flag is static on the companion and may have been set by an earlier test; false lets
        // this home screen queue the crazy ad.
        MainActivity.Companion.setCrazyAdShown(false);
    }

    /** SplashActivity registers, then the intent it starts opens the home screen. */
    static MainActivity startHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash's started intent shows that its registration has finished; peek leaves the
        // intent queued for the next line.
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    @Test
    public void homeShowsLandingInfoVacancyAndTheCrazyAdOnce() {
        MainActivity main = startHome();
        ViewPager promotions = main.findViewById(R.id.vp_landing);
        RecyclerView hotShops = main.findViewById(R.id.recyclerview_hot);
        TextView vacancy = main.findViewById(R.id.tv_carpark_vacancy_ym2);
        // Polls until four asynchronous results have all landed: the promotions adapter, the
        // What's Hot adapter, the vacancy text "123" from the server, and the ad activity's
        // intent.
        idleUntil(() -> promotions.getAdapter() != null && hotShops.getAdapter() != null
                && "123".contentEquals(vacancy.getText()) && shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(2, promotions.getAdapter().getCount());
        assertEquals(3, hotShops.getAdapter().getItemCount());
        // each What's Hot card has its width, so its shop image loads
        idleUntil(() -> hotShops.getChildCount() > 0
                && ((ImageView) hotShops.getChildAt(0).findViewById(R.id.iv_landing_hotshop)).getDrawable() != null);

        // The ad screen receives its list as a serializable CrazyAdData extra.
        Intent ad = shadowOf(main).getNextStartedActivity();
        assertEquals(CrazyAdActivity.class.getName(), ad.getComponent().getClassName());
        ApiResponseObject.CrazyAdData data = (ApiResponseObject.CrazyAdData) ad.getSerializableExtra("CrazyAdData");
        assertFalse(data.crazyAdList.isEmpty());

        // once per run: a second home screen asks no more
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A non-empty toilet token is taken as the sign that this screen's start-up requests have
        // returned; no ad intent has been queued by then.
        idleUntil(() -> !PreferenceUtils.Companion.getToiletApiToken(again).isEmpty());
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void crazyAdTapOpensItsActionInTheInAppBrowser() {
        MainActivity main = startHome();
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        CrazyAdActivity ad = Robolectric.buildActivity(CrazyAdActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ViewPager pager = ad.findViewById(R.id.vp_crazy_ad);
        assertTrue(pager.findViewById(R.id.iv_crazy_ad).performClick());
        Intent browser = shadowOf(ad).getNextStartedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertNotNull(browser.getStringExtra(AppConstants.BUNDLE_WEB_URL));
    }

    @Test
    public void refreshedPushTokenRegistersTheDeviceAgainAndClearsTheFlag() {
        MainActivity main = startHome();
        // Stores a new token and marks it pending. The next MainActivity is expected to resend the
        // device and clear the flag, which the wait below watches for.
        PreferenceUtils.Companion.setPushToken(main, "new-token");
        PreferenceUtils.Companion.setNeedUpdatePushToken(main, true);
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> !PreferenceUtils.Companion.getNeedUpdatePushToken(next));
        String uuid = PreferenceUtils.Companion.getUDID(next);
        // The test server keeps device records by uuid, so pushNotificationToken there shows what
        // the last registration sent.
        assertEquals("new-token", testServer.server.mall().device(uuid).get("pushNotificationToken"));
    }
}
