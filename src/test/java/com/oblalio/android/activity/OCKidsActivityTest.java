/*
 * Robolectric tests of the OC Kids screens against the TestServer. openKids follows the home tile
 * into OCKidsActivity and waits for the intro text. listOnTab switches tabs and waits for the
 * shared RecyclerView to fill, and row scrolls to a position before returning that row's view. One
 * test walks the intro, the event tab and an event's detail to its app link. The other checks
 * which gifts the gift tab keeps, their order, points and stock, and how a group expands into its
 * gifts.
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

import net.cachapa.expandablelayout.ExpandableLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OCKidsActivityTest {
    @Rule public TestServer testServer = new TestServer();

    /** The landing tile (its block hidden by the mall's flag, the tile still wired) opens OC Kids on its intro tab. */
    private OCKidsActivity openKids() {
        MainActivity main = MainActivityTest.startHome();
        main.findViewById(R.id.iv_ockids).performClick();
        OCKidsActivity kids = Robolectric.buildActivity(OCKidsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView join = kids.findViewById(R.id.tv_kids_how_to_join);
        // The how-to-join text comes from the server, so a non-empty value shows that the intro
        // has loaded.
        idleUntil(() -> join.getText().length() > 0);
        return kids;
    }

    private static RecyclerView listOnTab(OCKidsActivity kids, int tab) {
        kids.findViewById(tab).performClick();
        // The tab click queues a fragment swap; idling the looper runs it before recyclerview is
        // looked up, and both tabs tested use that id.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView list = kids.findViewById(R.id.recyclerview);
        idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    /** The row at this position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // scrollToPosition only requests the scroll; the holder exists after the next layout pass,
        // which the wait allows for.
        list.scrollToPosition(position);
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void introThenAnEventWhoseDetailOpensTheKidsAppLink() {
        OCKidsActivity kids = openKids();
        assertEquals(kids.getString(R.string.menu_kids), ((TextView) kids.findViewById(R.id.tv_header_title)).getText().toString());
        assertTrue(((TextView) kids.findViewById(R.id.tv_kids_location)).getText().toString().contains("Kids Corner"));
        assertEquals("Sign up in the kids app.", ((TextView) kids.findViewById(R.id.tv_kids_how_to_join)).getText().toString());

        RecyclerView events = listOnTab(kids, R.id.btn_ockids_tab2);
        assertEquals(1, events.getAdapter().getItemCount());
        assertEquals("Story Time", text(row(events, 0), R.id.tv_gift_item_title));
        // row is called again and finds the same row, whose container opens the event detail.
        row(events, 0).findViewById(R.id.cl_item_container).performClick();

        OCKidsDetailActivity detail = Robolectric.buildActivity(OCKidsDetailActivity.class, shadowOf(kids).getNextStartedActivity()).setup().get();
        assertEquals("Story Time", ((TextView) detail.findViewById(R.id.tv_kids_detail_title)).getText().toString());
        assertEquals("Stories every Saturday.", ((TextView) detail.findViewById(R.id.tv_kids_detail_about)).getText().toString());
        detail.findViewById(R.id.btn_kids_event_detail_more).performClick();
        // the Android intent link of the data becomes the kids app's own scheme
        assertEquals("kidsclub://event/6001", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void giftTabKeepsCategoryPublishedMobileGiftsInStockFirstWithTheLowestPoint() {
        OCKidsActivity kids = openKids();
        RecyclerView gifts = listOnTab(kids, R.id.btn_ockids_tab3);
        // web-only and not yet published groups and the event are left out; the all-out-of-stock
        // Puzzle goes after Sticker Pack of the same order; Badges lose their expired detail
        assertEquals(3, gifts.getAdapter().getItemCount());
        assertEquals("Sticker Pack", text(row(gifts, 0), R.id.tv_gift_item_title));
        View puzzle = row(gifts, 1);
        assertEquals("Puzzle", text(puzzle, R.id.tv_gift_item_title));
        // An out-of-stock row ends its quantity text with the out_of_stock string in place of a
        // count.
        assertTrue(text(puzzle, R.id.tv_gift_item_qty).endsWith(kids.getString(R.string.out_of_stock)));
        View badges = row(gifts, 2);
        assertEquals("Badges", text(badges, R.id.tv_gift_item_title));
        // The group row shows its lowest point followed by "+": 50+ here, while the Silver gift's
        // detail below shows 80.
        assertEquals("50+", text(badges, R.id.tv_gift_item_pts));
        assertTrue(text(badges, R.id.tv_gift_item_qty).endsWith(" 8"));

        // a group of several gifts expands to its gifts, sorted by order; each opens its detail
        ExpandableLayout expand = badges.findViewById(R.id.el_kids_gift_item);
        // Tapping the group's container toggles its ExpandableLayout; the subitem list then holds
        // one view per gift kept in the group.
        badges.findViewById(R.id.cl_item_container).performClick();
        assertTrue(expand.isExpanded());
        android.view.ViewGroup subitems = badges.findViewById(R.id.ll_ockids_gift_subitem_list);
        assertEquals(2, subitems.getChildCount());
        assertEquals("Gold Badge", text(subitems.getChildAt(0), R.id.tv_subitem_title));
        // The second subitem opens its own OCKidsDetailActivity, whose points appear without the
        // plus sign.
        subitems.getChildAt(1).performClick();
        Intent silver = shadowOf(kids).getNextStartedActivity();
        assertEquals(OCKidsDetailActivity.class.getName(), silver.getComponent().getClassName());
        OCKidsDetailActivity detail = Robolectric.buildActivity(OCKidsDetailActivity.class, silver).setup().get();
        assertEquals("80", ((TextView) detail.findViewById(R.id.tv_gift_item_pts)).getText().toString());
    }
}
