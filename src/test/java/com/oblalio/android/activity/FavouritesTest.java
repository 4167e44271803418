/*
 * Robolectric tests of the home screen's favourites panel against the TestServer. Favourites are
 * set either directly on the server with favourite or through the star in the shop-offers list.
 * The panel is then closed and reopened so it fetches again, and its shop and offer lists are
 * checked. The static helpers follow, row, openPanel and startHomeScreen are shared by both tests;
 * startHomeScreen builds on MainActivityTest.startHome. The crazy-ad flag is set before each test
 * so no ad intent sits ahead of the intents the tests read.
 */
package com.oblalio.android.activity;

import static com.oblalio.android.TestServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.oblalio.android.Configure;
import com.oblalio.android.PreferenceUtils;
import com.oblalio.android.R;
import com.oblalio.android.TestServer;
import com.oblalio.android.adapter.recyclerview.OffersListAdapter;
import com.oblalio.android.api.NetworkManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    @Rule public TestServer testServer = new TestServer();

    @Before
    public void newProcess() {
        // The flag lives on MainActivity's companion, so it is process-wide state that another
        // test class may have cleared; setting it here keeps the ad intent out of
        // getNextStartedActivity.
        MainActivity.Companion.setCrazyAdShown(true); // no ad over the screens here
    }

    /** The activity that `from` started last, asserted to be `cls`, brought up. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each call sees
        // the next one started.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // setup drives the new activity through create, start and resume, so its views and
        // start-up requests are live on return.
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** The holder at a position once the list has laid it out. */
    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        idleUntil(() -> {
            // Each poll forces a measure at 1080 px wide and at most 6000 px high and a layout, so
            // the list binds rows for its current data. The loop ends once the holder for the
            // position exists.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, list.getMeasuredHeight());
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        // Looked up again because the lambda's result only serves as the stop condition.
        return list.findViewHolderForAdapterPosition(position);
    }

    static void favourite(Activity device, String id, boolean isShop) throws Exception {
        // Builds the form the server takes: this device's uuid, shopId or shopOfferId depending on
        // isShop, and setFavorite=set. For example, favourite(main, "303", false) posts
        // shopOfferId=303.
        java.util.List<Pair<String, String>> form = java.util.List.of(Pair.create("uuid", PreferenceUtils.Companion.getUDID(device)),
                Pair.create(isShop ? "shopId" : "shopOfferId", id), Pair.create("setFavorite", "set"));
        // The test stops here if the post returns null.
        assertNotNull(NetworkManager.Companion.postToOkHttpClient(Configure.setFavourite("en", isShop), form));
    }

    private static View panel(MainActivity main, int id) {
        // Limits the lookup to fl_landing_favourite so the view found is the panel's own.
        return main.findViewById(R.id.fl_landing_favourite).findViewById(id);
    }

    @Test
    public void panelListsThisDevicesFavouritesAndARowOpensItsShop() throws Exception {
        MainActivity main = startHomeScreen();
        openPanel(main);
        // Before any favourite is posted, the panel shows its no-result text.
        idleUntil(() -> panel(main, R.id.tv_no_result).getVisibility() == View.VISIBLE);

        // Two shops (202 and 101) and one offer (303). Row 0 below is shop 101 even though 202 was
        // posted first, so the panel's order does not follow posting order.
        favourite(main, "202", true);
        favourite(main, "101", true);
        favourite(main, "303", false);
        main.findViewById(R.id.iv_header_favourite).performClick(); // closes
        idleUntil(() -> main.findViewById(R.id.view_favourite).getVisibility() == View.GONE);
        // The panel fetches only when it opens, so favourites posted while it was open show only
        // after this reopen.
        openPanel(main); // asks again
        RecyclerView shops = (RecyclerView) panel(main, R.id.rv_landing_favourite);
        // All three conditions are checked together because the list can already exist and be
        // visible with empty data before the answer arrives.
        idleUntil(() -> shops.getAdapter() != null && shops.getVisibility() == View.VISIBLE && shops.getAdapter().getItemCount() == 2);
        RecyclerView.ViewHolder first = row(shops, 0);
        assertEquals("Fashion", ((TextView) first.itemView.findViewById(R.id.tv_favourite_item_subheader)).getText().toString());
        assertEquals("Shop One", ((TextView) first.itemView.findViewById(R.id.tv_shop_name)).getText().toString());
        assertEquals("Cafe", ((TextView) row(shops, 1).itemView.findViewById(R.id.tv_favourite_item_subheader)).getText().toString());
        first.itemView.findViewById(R.id.ll_favourite_shop_item_container).performClick();
        // Row 0 is shop 101 ("Shop One", Fashion), so tapping it starts the shop detail with that
        // id.
        assertEquals("101", shadowOf(main).getNextStartedActivity().getStringExtra("bundle_shop_ID"));

        main.findViewById(R.id.tv_favourite_offers).performClick();
        // The offers tab reuses the same RecyclerView, so the swap to an OffersListAdapter is the
        // sign that the tab changed.
        idleUntil(() -> ((RecyclerView) panel(main, R.id.rv_landing_favourite)).getAdapter() instanceof OffersListAdapter);
        RecyclerView offers = (RecyclerView) panel(main, R.id.rv_landing_favourite);
        assertEquals(1, offers.getAdapter().getItemCount());
        RecyclerView.ViewHolder offer = row(offers, 0);
        assertEquals("Morning Cafe: 2nd coffee free", ((TextView) offer.itemView.findViewById(R.id.tv_offer_item_title)).getText().toString());
        offer.itemView.findViewById(R.id.ll_item_offer).performClick(); // an offer row opens in place
        assertEquals(true, ((net.cachapa.expandablelayout.ExpandableLayout) offer.itemView.findViewById(R.id.el_offer_item)).isExpanded());
    }

    @Test
    public void offerFavouritedInShopOffersShowsInThePanelAndUnfavouritingThereClearsIt() throws Exception {
        MainActivity main = startHomeScreen();
        main.findViewById(R.id.tv_menu_shop_offers).performClick();
        // Here the favourite is made through the UI in PromotionActivity, not posted directly.
        PromotionActivity promotions = follow(main, PromotionActivity.class);
        RecyclerView offers = promotions.findViewById(R.id.rv_offers);
        idleUntil(() -> offers.getAdapter() != null);
        ImageView star = row(offers, 0).itemView.findViewById(R.id.iv_offer_item_favourite);
        star.performClick(); // flips at once, then tells the server
        // The progress bar is found through the list's parent; GONE means the favourite call has
        // finished.
        View pb = ((View) offers.getParent()).findViewById(R.id.pb);
        idleUntil(() -> pb.getVisibility() == View.GONE);
        // getCreatedFromResId names the drawable the star now shows: offer_add_favourite_added
        // once the offer is a favourite.
        assertEquals(R.drawable.offer_add_favourite_added, shadowOf(row(offers, 0).itemView.<ImageView>findViewById(R.id.iv_offer_item_favourite).getDrawable()).getCreatedFromResId());

        // A fresh home screen, whose panel loads with the offer favourited in PromotionActivity.
        MainActivity home = startHomeScreen();
        openPanel(home);
        home.findViewById(R.id.tv_favourite_offers).performClick();
        idleUntil(() -> ((RecyclerView) panel(home, R.id.rv_landing_favourite)).getAdapter() instanceof OffersListAdapter);
        RecyclerView panelList = (RecyclerView) panel(home, R.id.rv_landing_favourite);
        assertEquals(1, panelList.getAdapter().getItemCount());
        // Tapping the star in the panel unfavourites offer 303 on the server.
        row(panelList, 0).itemView.findViewById(R.id.iv_offer_item_favourite).performClick();
        idleUntil(() -> panel(home, R.id.pb).getVisibility() == View.GONE);
        // the row stays (toggled back until the next refresh), the server forgets it
        assertEquals(1, panelList.getAdapter().getItemCount());
        assertEquals(R.drawable.offer_add_favourite, shadowOf(row(panelList, 0).itemView.<ImageView>findViewById(R.id.iv_offer_item_favourite).getDrawable()).getCreatedFromResId());
        home.findViewById(R.id.iv_header_favourite).performClick(); // closes
        idleUntil(() -> home.findViewById(R.id.view_favourite).getVisibility() == View.GONE);
        openPanel(home); // asks again
        idleUntil(() -> panel(home, R.id.tv_no_result).getVisibility() == View.VISIBLE);
        // After reopening, the server has no favourite offer left, so the panel shows the
        // no_favourite_offer_items message.
        assertEquals(home.getString(R.string.no_favourite_offer_items), ((TextView) panel(home, R.id.tv_no_result)).getText().toString());
    }

    /** The header button slides the panel down (which asks the server again when it lands). */
    static void openPanel(MainActivity main) {
        main.findViewById(R.id.iv_header_favourite).performClick();
        // Gives the slide animation 500 ms of main-looper time before the panel is checked as
        // visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_favourite).getVisibility());
    }

    /** The home screen once its favourites panel has been tucked away. */
    static MainActivity startHomeScreen() {
        MainActivity main = MainActivityTest.startHome();
        // Waiting for GONE ensures a later header click opens the panel rather than closing it.
        idleUntil(() -> main.findViewById(R.id.view_favourite).getVisibility() == View.GONE);
        return main;
    }
}
