/*
 * Robolectric test that runs the beauty screen against the TestServer rule. It enters through
 * MainActivityTest.startHome and the landing banner, then checks the hot-picks list, the share
 * intent and the shop-detail intent of its first card. It then switches to the offers tab,
 * favourites the only offer, and reloads the tab to see whether the server kept the flag. The
 * helpers loaded and offersTab wait on the main looper until rows exist, so each assertion after
 * them reads laid-out views.
 */
package com.oblalio.android.activity;

import static com.oblalio.android.TestServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblalio.android.R;
import com.oblalio.android.TestServer;
import com.oblalio.android.fragment.beauty.BeautyOffersFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeautyActivityTest {
    @Rule public TestServer testServer = new TestServer();

    /**
     * Blocks until the list has both an adapter and at least one child view, because the data
     * arrives asynchronously; returns the same RecyclerView it found.
     */
    private static RecyclerView loaded(BeautyActivity beauty) {
        RecyclerView list = beauty.findViewById(R.id.rv_offers);
        idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    private static BeautyOffersFragment offersTab(BeautyActivity beauty) {
        // The tab click only queues the fragment switch, so the looper is idled before waiting for
        // rows. The fragment is then read from fl_content.
        beauty.findViewById(R.id.btn_tab_beauty_gift).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        loaded(beauty);
        return (BeautyOffersFragment) beauty.getSupportFragmentManager().findFragmentById(R.id.fl_content);
    }

    /** The landing banner (hidden by the mall's flag, still wired) opens the hot picks; the second tab lists the beauty offers. */
    @Test
    public void hotPicksOpenTheShopAndOffersKeepTheirFavourite() {
        MainActivity main = MainActivityTest.startHome();
        main.findViewById(R.id.iv_landing_beauty_banner).performClick();
        BeautyActivity beauty = Robolectric.buildActivity(BeautyActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView picks = loaded(beauty);
        assertEquals(2, picks.getAdapter().getItemCount());
        View first = picks.getChildAt(0);
        assertEquals("Summer Glow Serum", ((TextView) first.findViewById(R.id.tv_beauty_choice_item_name)).getText().toString());

        first.findViewById(R.id.iv_beauty_choice_share).performClick();
        // The started intent wraps the share intent, so the text is read from the inner intent
        // held in EXTRA_INTENT.
        Intent share = shadowOf(beauty).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Summer Glow Serum\n"));
        first.findViewById(R.id.cl_beauty_choice_item_container).performClick();
        Intent shop = shadowOf(beauty).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("104", shop.getStringExtra("bundle_shop_ID"));

        BeautyOffersFragment offers = offersTab(beauty);
        assertEquals(1, offers.getResultList().size());
        assertEquals(304, offers.getResultList().get(0).shopOfferId);
        offers.getRvOffers().getChildAt(0).findViewById(R.id.iv_offer_item_favourite).performClick();
        // The fragment's progress bar stays visible while the favourite request runs, so the tab
        // is not reloaded until that call has come back.
        idleUntil(() -> offers.getPb().getVisibility() != View.VISIBLE);

        // back on the offers tab, the server lists the offer as this device's favourite
        beauty.findViewById(R.id.btn_tab_beauty_choice).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // offersTab clicks the gift tab again, which loads the list afresh, so isFavorite here
        // comes from the server's answer.
        assertTrue(offersTab(beauty).getResultList().get(0).isFavorite);
    }
}
