/*
 * Robolectric tests of the promotions area against the TestServer rule's fixed data. They cover
 * the happenings tab with its banner, cells and roadshow events, the shop offers grouped by
 * category, the promotion detail with its share, calendar, terms and more links, and the time
 * formatting of promotion dates. Screens are reached from the home screen through FavouritesTest's
 * startHomeScreen, follow and row helpers, and the text helpers read a TextView's content by id.
 * The detail screen is built directly from an intent carrying the promotion id.
 */
package com.oblalio.android.activity;

import static com.oblalio.android.TestServer.idleUntil;
import static com.oblalio.android.activity.FavouritesTest.follow;
import static com.oblalio.android.activity.FavouritesTest.row;
import static com.oblalio.android.activity.FavouritesTest.startHomeScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.oblalio.android.AppConstants;
import com.oblalio.android.R;
import com.oblalio.android.TestServer;
import com.oblalio.android.api.ApiResponseObject;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class PromotionsTest {
    /**
     * The rule's server supplies every promotion, offer and error message the assertions expect.
     */
    @Rule public TestServer testServer = new TestServer();

    @Before
    public void newProcess() {
        // The static crazy-ad flag is set to shown before each test, because it outlives tests in
        // the same JVM.
        MainActivity.Companion.setCrazyAdShown(true);
    }

    /**
     * Searching from the window's decor view finds an id anywhere on the screen, including inside
     * fragments.
     */
    static String text(android.app.Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * The view must be a TextView. A missing id fails the test with an exception rather than an
     * assertion message.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The home screen is started first. The detail is then built from an intent whose
     * bundle_promo_ID extra selects the promotion the server returns.
     */
    private static PromotionDetailActivity promotionDetail(String id) {
        startHomeScreen();
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PromotionDetailActivity.class);
        intent.putExtra("bundle_promo_ID", id);
        return Robolectric.buildActivity(PromotionDetailActivity.class, intent).setup().get();
    }

    @Test
    public void happeningsShowTheBannerCellsAndEventsAndACellOpensItsDetail() {
        MainActivity main = startHomeScreen();
        main.findViewById(R.id.tv_menu_promotion).performClick();
        PromotionActivity promotions = follow(main, PromotionActivity.class);
        assertEquals("Promotions", text(promotions, R.id.tv_header_title));
        RecyclerView events = promotions.findViewById(R.id.rv_happenings_roadshows);
        // The adapter is set only after the server's answer, so it is the signal that the whole
        // tab has been filled.
        idleUntil(() -> events.getAdapter() != null);
        assertEquals("Summer Fair", text(promotions, R.id.tv_happenings_top_info)); // the what's-hot one
        LinearLayout column1 = promotions.findViewById(R.id.ll_happenings_item1);
        LinearLayout column2 = promotions.findViewById(R.id.ll_happenings_item2);
        // The three promotion cells are split across two columns: two in the first and one in the
        // second.
        assertEquals(2, column1.getChildCount());
        assertEquals(1, column2.getChildCount());
        assertEquals("Spend and Get", text(column2.getChildAt(0), R.id.tv_item_text));
        assertEquals(1, events.getAdapter().getItemCount());
        View event = row(events, 0).itemView;
        assertEquals("Car Roadshow", text(event, R.id.tv_roadshow_item_title));
        assertEquals("10 Aug 2030 - 11 Aug 2030", text(event, R.id.tv_roadshow_item_date));
        assertEquals("Phase 1, G/F, Atrium", text(event, R.id.tv_roadshow_item_venue));
        assertEquals("Motor Club", text(event, R.id.tv_roadshow_item_organizer));

        // The second cell of the first column stands for promotion 3. The top banner stands for
        // promotion 1, the what's-hot one.
        column1.getChildAt(1).findViewById(R.id.ll_item_container).performClick();
        assertEquals("3", shadowOf(promotions).getNextStartedActivity().getStringExtra("bundle_promo_ID"));
        promotions.findViewById(R.id.iv_happenings_top).performClick();
        assertEquals("1", shadowOf(promotions).getNextStartedActivity().getStringExtra("bundle_promo_ID"));
    }

    @Test
    public void shopOffersAreGroupedByCategoryAndARowExpandsAndShares() {
        MainActivity main = startHomeScreen();
        main.findViewById(R.id.tv_menu_shop_offers).performClick();
        PromotionActivity promotions = follow(main, PromotionActivity.class);
        assertTrue(promotions.findViewById(R.id.btn_promo_tab_offers).isSelected());
        RecyclerView offers = promotions.findViewById(R.id.rv_offers);
        idleUntil(() -> offers.getAdapter() != null);
        assertEquals(4, offers.getAdapter().getItemCount()); // the expired one is not listed
        String[] headers = new String[4];
        // A category header is visible only on the first offer of its category. Row 1 shares the
        // Fashion category with row 0, so its slot records null.
        for (int i = 0; i < 4; i++) {
            TextView header = row(offers, i).itemView.findViewById(R.id.tv_offer_item_subheader);
            headers[i] = header.getVisibility() == View.VISIBLE ? header.getText().toString() : null;
        }
        assertEquals("[Fashion Offers, null, Dining Offers, Beauty Offers]", java.util.Arrays.toString(headers));

        View second = row(offers, 1).itemView;
        assertEquals("Valid till 30 Jun 2099", text(second, R.id.tv_offer_item_date));
        // Tapping the row expands it and reveals its terms.
        second.findViewById(R.id.ll_item_offer).performClick();
        assertTrue(((ExpandableLayout) second.findViewById(R.id.el_offer_item)).isExpanded());
        assertEquals("One per customer.", text(second, R.id.tv_offer_item_tnc));

        // Sharing wraps a send intent in a chooser. The text combines the fixed lead-in, the shop
        // and offer names, and the offer's web address.
        second.findViewById(R.id.iv_offer_item_share).performClick();
        Intent chooser = shadowOf(promotions).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.startsWith("Take a look at this offer:\nShop Two: free tote bag Spend $500 for a tote bag. http"));
        assertTrue(shared, shared.endsWith("/mall.example/en/offer/302"));
    }

    @Test
    public void promotionDetailShowsImagesDatesVenueAndSubPromotionsAndItsLinks() {
        PromotionDetailActivity detail = promotionDetail("1");
        ViewPager images = detail.findViewById(R.id.vp_promo_detail);
        idleUntil(() -> images.getAdapter() != null);
        // Two images make a two-page pager, and with more than one page the indicator is shown.
        assertEquals(2, images.getAdapter().getCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.icon_indicator).getVisibility());
        assertEquals("Summer Fair", text(detail, R.id.tv_promo_detail_title));
        assertEquals("Games and food stalls all summer.", text(detail, R.id.tv_promo_detail_desc));
        View main = detail.findViewById(R.id.ll_promo_detail_date_venue);
        assertEquals("1 Jul 2030 - 3 Jul 2030", text(main, R.id.tv_promo_detail_date));
        assertEquals("11:00 AM - 8:00 PM", text(main, R.id.tv_promo_detail_time));
        assertEquals("G/F, Atrium", text(main, R.id.tv_promo_detail_venue));
        LinearLayout subs = detail.findViewById(R.id.ll_promo_detail_dates);
        // Each sub-promotion adds one child view with its own title, time and venue.
        assertEquals(1, subs.getChildCount());
        assertEquals("Kids Corner", text(subs, R.id.tv_sub_event_title));
        assertEquals("2:00 PM - 5:30 PM", text(subs, R.id.tv_promo_detail_time));
        assertEquals("1/F, Play Area", text(subs, R.id.tv_promo_detail_venue));

        // share: the name and the share address
        detail.findViewById(R.id.iv_promo_detail_share).performClick();
        String shared = shadowOf(detail).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is the title followed by the promotion's share address on the test
        // server.
        assertTrue(shared, shared.matches("Summer Fair http://127\\.0\\.0\\.1:\\d+/mall\\.example/en/promotion/1"));

        // add to calendar: pick the second day of the range
        main.findViewById(R.id.iv_add_to_calendar).performClick();
        // The dialog lists one entry per day of the 1 to 3 July range, so there are three entries.
        ListView days = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(3, days.getAdapter().getCount());
        shadowOf(days).performItemClick(1);
        Intent calendar = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Summer Fair", calendar.getStringExtra(CalendarContract.Events.TITLE));
        // GregorianCalendar months are zero-based, so 6 is July. Choosing day two with 11:00 AM to
        // 8:00 PM gives 2 July 11:00 to 20:00 in the default time zone.
        assertEquals(new GregorianCalendar(2030, 6, 2, 11, 0).getTimeInMillis(), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(new GregorianCalendar(2030, 6, 2, 20, 0).getTimeInMillis(), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertEquals("G/F, Atrium", calendar.getStringExtra(CalendarContract.Events.EVENT_LOCATION));

        // a short remark leaves the T&C link, which opens its HTML
        TextView tnc = detail.findViewById(R.id.tv_promo_detail_tnc_label);
        // The terms link appears only after the detail has been laid out, as the remark is short.
        idleUntil(() -> tnc.getVisibility() == View.VISIBLE);
        tnc.performClick();
        PromotionDetailTnCActivity terms = follow(detail, PromotionDetailTnCActivity.class);
        // The terms screen receives the raw terms HTML as its data extra.
        assertEquals("<p>Free admission.</p>", terms.getIntent().getStringExtra("data"));
        assertEquals("Terms and Conditions", text(terms, R.id.tv_header_title));

        // The more button opens the in-app browser on the promotion's web page.
        detail.findViewById(R.id.btn_promo_detail_more).performClick();
        Intent more = shadowOf(detail).getNextStartedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), more.getComponent().getClassName());
        assertTrue(more.getStringExtra(AppConstants.BUNDLE_WEB_URL).endsWith("/mall.example/en/promotion/1"));
    }

    @Test
    public void aStartOnlyDateHidesTheTimesAndAnUnknownPromotionShowsTheServersMessage() {
        // Promotion 2 has only a start date. It shows "From" with that date, and the time column
        // is hidden.
        PromotionDetailActivity from = promotionDetail("2");
        View main = from.findViewById(R.id.ll_promo_detail_date_venue);
        idleUntil(() -> main.getVisibility() == View.VISIBLE);
        assertEquals("From 1 Jan 2030", text(main, R.id.tv_promo_detail_date));
        assertEquals(View.GONE, main.findViewById(R.id.ll_promo_detail_right).getVisibility());

        // Promotion 999 does not exist. The server's error message is shown verbatim and the date
        // and venue block stays hidden.
        PromotionDetailActivity unknown = promotionDetail("999");
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("promotion not found: 999", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.GONE, unknown.findViewById(R.id.ll_promo_detail_date_venue).getVisibility());
    }

    @Test
    public void timesAreTwelveHourInEnglishWithTheMarkerFirstInChinese() {
        // PromotionEventDateTime is an inner class, so it needs an ApiResponseObject instance to
        // be created.
        ApiResponseObject.PromotionEventDateTime time = new ApiResponseObject().new PromotionEventDateTime();
        time.startTime = "09:05";
        time.endTime = "14:30";
        // Times are twelve-hour without a leading zero: 09:05 becomes 9:05 AM and 14:30 becomes
        // 2:30 PM.
        assertEquals("9:05 AM", time.getFormattedStartTime());
        assertEquals("2:30 PM", time.getFormattedEndTime());
        // The API language is switched to "tc" globally. The finally block puts English back so
        // later tests are not affected.
        AppConstants.updateCurrentApiLanguage("tc");
        try {
            assertEquals("上午9:05", time.getFormattedStartTime());
            assertEquals("下午2:30", time.getFormattedEndTime());
        } finally {
            AppConstants.updateCurrentApiLanguage("en");
        }
        // Only the dateType "dateStart" counts as start-only. Any other value, such as "range",
        // does not.
        time.dateType = "dateStart";
        assertTrue(time.isDateStartOnly());
        time.dateType = "range";
        assertFalse(time.isDateStartOnly());
    }
}
