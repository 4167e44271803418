/*
 * Tests the transportation screen opened from the home menu. They cover the bus, minibus and MTR
 * tabs, the MTR site button, and the directions flow after a refused location permission. They
 * also cover the taxi-camera and cross-border fragments, which this configuration hides. Bus and
 * minibus are web pages, read back through the WebView shadow's last loaded URL after the main
 * looper idles. The two hidden fragments have no visible buttons, so they are put straight into
 * the content container.
 */
package com.oblalio.android.activity;

import static com.oblalio.android.TestServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.oblalio.android.AppConstants;
import com.oblalio.android.R;
import com.oblalio.android.TestServer;
import com.oblalio.android.fragment.transportation.CrossBorderFragment;
import com.oblalio.android.fragment.transportation.TaxiFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TransportationActivityTest {
    @Rule public TestServer testServer = new TestServer();

    @Before
    public void newProcess() {
        // The flag sits on MainActivity's companion object, which is static state, so it is set
        // again before each test.
        MainActivity.Companion.setCrazyAdShown(true);
    }

    private TransportationActivity openFromHome() {
        MainActivity main = MainActivityTest.startHome();
        // performClick returns true only when a click listener ran, so this also proves the menu
        // item is wired.
        assertTrue(main.findViewById(R.id.tv_menu_transportation).performClick());
        return Robolectric.buildActivity(TransportationActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Idling first lets a pending tab switch run its loadUrl. getLastLoadedUrl returns null if
     * nothing was loaded.
     */
    private String loadedPage(TransportationActivity t) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((WebView) t.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void opensOnBusThenMinibusAndMtrWithItsMapSiteAndDirections() {
        TransportationActivity t = openFromHome();
        // Pages are expected under the test server's base URL, plus an English language path.
        String web = testServer.server.baseUrl() + "/mall.example/webview/en/";
        assertTrue(t.findViewById(R.id.btn_transport_bus).isSelected());
        assertEquals(web + "transportationBus", loadedPage(t));
        // MallConfigure leaves taxi camera and cross-border bus out
        assertEquals(View.GONE, t.findViewById(R.id.btn_transport_taxi).getVisibility());
        assertEquals(View.GONE, t.findViewById(R.id.btn_transport_cross_border).getVisibility());

        // Minibus reuses the same WebView; only the loaded URL changes.
        t.findViewById(R.id.btn_transport_minibus).performClick();
        assertEquals(web + "transportationMinibus", loadedPage(t));

        t.findViewById(R.id.btn_transport_mtr).performClick();
        // The MTR tab shows a native image rather than a page, and that image arrives later, so
        // the test waits for a drawable.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView map = t.findViewById(R.id.iv_mtr_map);
        idleUntil(() -> map.getDrawable() != null);

        t.findViewById(R.id.btn_mtr).performClick();
        // The site opens in the app's own browser activity, with the address passed in the
        // BUNDLE_WEB_URL extra.
        Intent site = shadowOf(t).getNextStartedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), site.getComponent().getClassName());
        assertEquals("http://www.mtr.com.hk/en/customer/main/index.html", site.getStringExtra(AppConstants.BUNDLE_WEB_URL));

        // directions: the location permission refused, Google Maps to the car park
        t.findViewById(R.id.btn_direction).performClick();
        // Tapping directions first asks for fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(t).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric does not answer permission requests by itself, so the denial is delivered by
        // hand with request code 101.
        t.onRequestPermissionsResult(101, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        // With the permission refused, the route carries no origin, only the destination
        // coordinates and driving mode.
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=22.314913579077583,114.22425182029632&travelmode=driving",
                shadowOf(t).getNextStartedActivity().getDataString());
    }

    /**
     * commitNow runs the replacement synchronously, so the fragment's views exist as soon as show
     * returns.
     */
    private void show(TransportationActivity t, Fragment f) {
        t.getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, f).commitNow();
    }

    @Test
    public void taxiCameraAndCrossBorderFragmentsWorkWhenShown() {
        TransportationActivity t = openFromHome();
        show(t, TaxiFragment.Companion.newInstance(null));
        RecyclerView cameras = t.findViewById(R.id.recyclerview);
        // Same readiness check as for lists: an adapter and at least one laid-out row.
        idleUntil(() -> cameras.getAdapter() != null && cameras.getChildCount() > 0);
        assertEquals(2, cameras.getAdapter().getItemCount());
        View first = cameras.getChildAt(0);
        assertEquals("Taxi Stand A", ((TextView) first.findViewById(R.id.tv_taxi_loc)).getText().toString());
        ImageView image = first.findViewById(R.id.iv_taxi_cam);
        // The camera image loads asynchronously, hence the wait for a drawable.
        idleUntil(() -> image.getDrawable() != null);

        first.findViewById(R.id.tv_call_taxi).performClick();
        // getLatestDialog returns the most recently shown dialog, here the call-taxi choice.
        Dialog callTaxi = ShadowDialog.getLatestDialog();
        callTaxi.findViewById(R.id.btn_taxi_1).performClick();
        // The first taxi option leads to an app-store details page for that app.
        assertEquals("market://details?id=br.com.easytaxi", shadowOf(t).getNextStartedActivity().getDataString());

        // Replacing the same container swaps the taxi fragment out for the cross-border maps.
        show(t, CrossBorderFragment.Companion.newInstance(null));
        ViewPager maps = t.findViewById(R.id.viewpager);
        // ViewPager's adapter counts pages with getCount, not getItemCount.
        idleUntil(() -> maps.getAdapter() != null);
        assertEquals(2, maps.getAdapter().getCount());
    }
}
