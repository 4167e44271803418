/*
 * Robolectric tests of navigation: every drawer entry and bottom tab from home, header search and
 * back, analytics events, the image viewer's extras, and the addresses the web-page screens load.
 * click taps a view, asserts that a click listener ran, and returns the intent it started.
 * loadedUrl builds a screen and reads the last URL its WebView loaded. Analytics is checked
 * through the list that FirebaseAnalytics.getLoggedEvents returns in these tests.
 */
package com.oblalio.android.activity;

import static com.oblalio.android.TestServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.oblalio.android.AppConstants;
import com.oblalio.android.Configure;
import com.oblalio.android.R;
import com.oblalio.android.TestServer;
import com.oblalio.android.base.BaseActivity;
import com.oblalio.android.widget.ViewPagerImageViewerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    @Rule public TestServer testServer = new TestServer();

    private static Intent click(Activity from, int id) {
        // performClick returns true only when a click listener ran, so an unwired view fails here
        // rather than with a null intent later.
        assertTrue(from.findViewById(id).performClick());
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void everyDrawerEntryAndTabOpensItsScreenAndLogsItsSection() {
        // LinkedHashMap keeps insertion order, so entries are tried as listed. Several ids lead to
        // the same class (promotion and shop offers, shop and dine, navigation and toilet), so
        // only the target class is checked.
        Map<Integer, Class<?>> entries = new LinkedHashMap<>();
        entries.put(R.id.tv_menu_promotion, PromotionActivity.class);
        entries.put(R.id.tv_menu_shop_offers, PromotionActivity.class);
        entries.put(R.id.tv_menu_shop, ShopDirectoryActivity.class);
        entries.put(R.id.tv_menu_dine, ShopDirectoryActivity.class);
        entries.put(R.id.tv_menu_mall_navigation, IndoorMapViewActivity.class);
        entries.put(R.id.tv_menu_toilet, IndoorMapViewActivity.class);
        entries.put(R.id.tv_menu_parking, ParkingActivity.class);
        entries.put(R.id.tv_menu_transportation, TransportationActivity.class);
        entries.put(R.id.tv_menu_service, ServiceAndFacilityActivity.class);
        entries.put(R.id.tv_menu_about_us, AboutUsActivity.class);
        entries.put(R.id.tv_menu_ym, YMLActivity.class);
        entries.put(R.id.tv_menu_ymhb, YMBHActivity.class);
        entries.put(R.id.tv_menu_settings, SettingActivity.class);
        entries.put(R.id.btn_bottom_tab_shop, ShopDirectoryActivity.class);
        entries.put(R.id.btn_bottom_tab_dine, ShopDirectoryActivity.class);
        entries.put(R.id.btn_bottom_tab_navigation, IndoorMapViewActivity.class);
        // One home screen serves every click; click consumes each intent, so no earlier one is
        // read by mistake.
        MainActivity home = MainActivityTest.startHome();
        for (Map.Entry<Integer, Class<?>> entry : entries.entrySet()) {
            Intent intent = click(home, entry.getKey());
            assertEquals(entry.getValue().getName(), intent.getComponent().getClassName());
            // asSubclass narrows Class<?> for buildActivity and throws ClassCastException if a
            // mapped class is not an Activity.
            Activity screen = Robolectric.buildActivity(entry.getValue().asSubclass(Activity.class), intent).setup().get();
            // Every target must have fl_content and a non-empty header title; the simple class
            // name is the failure message.
            assertTrue(screen.getClass().getSimpleName(), screen.findViewById(R.id.fl_content) != null);
            TextView title = screen.findViewById(R.id.tv_header_title);
            assertTrue(screen.getClass().getSimpleName(), title.getText().length() > 0);
        }
        // Among the events logged during the loop there must be a Sections_Selected event whose
        // Section is Parking.
        assertTrue(FirebaseAnalytics.getLoggedEvents().stream().anyMatch(e ->
                e.getName().equals("Sections_Selected") && "Parking".equals(e.getString("Section"))));

        // home from another section, with its tab highlighted; favourites from there open home's panel
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), click(about, R.id.btn_bottom_tab_home).getComponent().getClassName());
        // The tab selection is static on BaseActivity's companion, so it can be read without the
        // home screen.
        assertEquals(BaseActivity.TABSELECTED.HOME, BaseActivity.Companion.getTabSelected());
        assertTrue(click(about, R.id.tv_menu_favourite).getBooleanExtra("bundle_show_favourite", false));
    }

    @Test
    public void headerSearchOpensSearchAndBackFromASectionRootGoesHome() {
        ParkingActivity parking = Robolectric.buildActivity(ParkingActivity.class).setup().get();
        assertEquals(SearchActivity.class.getName(), click(parking, R.id.iv_header_search).getComponent().getClassName());
        // Back from ParkingActivity starts MainActivity and finishes the parking screen.
        parking.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(parking).getNextStartedActivity().getComponent().getClassName());
        assertTrue(parking.isFinishing());
    }

    @Test
    public void clickEventsReachAnalyticsAndTheImageViewerOpensFromItsExtras() {
        Intent myCar = new Intent().putExtra("parking_hour_reminder", true);
        ParkingActivity parking = Robolectric.buildActivity(ParkingActivity.class, myCar).setup().get();
        // The parking_hour_reminder extra opens the screen on the view that holds the confirm
        // button; the wait lasts until that button exists.
        idleUntil(() -> parking.findViewById(R.id.btn_parking_octopus_confirm) != null);
        // onClick is called directly with the button; the logged Parking_My_Car event must carry
        // Click set to "Confirm button".
        parking.onClick(parking.findViewById(R.id.btn_parking_octopus_confirm));
        assertTrue(FirebaseAnalytics.getLoggedEvents().stream().anyMatch(e ->
                e.getName().equals("Parking_My_Car") && "Confirm button".equals(e.getString("Click"))));

        // imageList true with two paths in imagePathArray and selected_image 1, so the pager must
        // hold 2 pages and start on the second.
        Intent images = new Intent().putExtra("imageList", true).putExtra("selected_image", 1)
                .putStringArrayListExtra("imagePathArray", new java.util.ArrayList<>(java.util.Arrays.asList("a.png", "b.png")));
        ViewPagerImageViewerActivity viewer = Robolectric.buildActivity(ViewPagerImageViewerActivity.class, images).setup().get();
        androidx.viewpager.widget.ViewPager pager = viewer.findViewById(R.id.viewpager_imageviewer);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        viewer.findViewById(R.id.iv_imageviewer_close).performClick();
    }

    @Test
    public void webPagesLoadTheirAddressOnTheServerSetting() {
        // Each expected address is the server's base URL plus "/mall.example/" and a page path
        // with language en; for example, About Us is base + "webview/en/aboutUs".
        String base = testServer.server.baseUrl() + "/mall.example/";
        assertEquals(base + "webview/en/aboutUs", loadedUrl(AboutUsActivity.class, null));
        assertEquals(base + "webview/en/servicesNFacilities", loadedUrl(ServiceAndFacilityActivity.class, null));
        assertEquals(base + "/en/YMLane?isSimplePage=y", loadedUrl(YMLActivity.class, null));
        assertEquals(base + "/en/HawkerBazaar?isSimplePage=y", loadedUrl(YMBHActivity.class, null));
        // InAppBrowserActivity loads whatever address comes in BUNDLE_WEB_URL; here it is
        // Configure.getTnCURL, which must resolve to the disclaimer page.
        Intent browse = new Intent().putExtra(AppConstants.BUNDLE_WEB_URL, Configure.getTnCURL());
        assertEquals(base + "webview/en/disclaimer", loadedUrl(InAppBrowserActivity.class, browse));

        // The terms screen receives HTML rather than a URL, so it is checked through the data of
        // loadDataWithBaseURL.
        Intent tnc = new Intent().putExtra("data", "<p>Terms apply</p>");
        PromotionDetailTnCActivity terms = Robolectric.buildActivity(PromotionDetailTnCActivity.class, tnc).setup().get();
        assertEquals("<p>Terms apply</p>", shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
    }

    private static String loadedUrl(Class<? extends Activity> type, Intent intent) {
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idleUntil(() -> true);
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }
}
