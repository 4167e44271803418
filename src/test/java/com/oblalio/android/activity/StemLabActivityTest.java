/*
 * Walks the STEM lab from the home screen under Robolectric. The lab tile starts StemLabActivity,
 * whose member list is checked first. A click on its first row starts StemLabDetailActivity, whose
 * fields, web link and more-detail button are checked. The general-shoppers button then refills
 * the same list. Robolectric only records each intent an activity starts, so every next screen is
 * built by hand from shadowOf(...).getNextStartedActivity(). Views fill asynchronously, so each
 * step waits with idleUntil before it reads any text.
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

import com.oblalio.android.AppConstants;
import com.oblalio.android.R;
import com.oblalio.android.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StemLabActivityTest {
    /**
     * A fresh TestServer rule for each test supplies the data the screens load.
     */
    @Rule public TestServer testServer = new TestServer();

    /**
     * Throws ClassCastException if id is not a TextView, and NullPointerException if no view under
     * root has that id.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches the activity's whole decor view, not only its content layout.
     */
    private static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Clicks the first laid-out row, so the row must already exist. It then builds the detail
     * screen from the intent that click recorded, and waits for a non-empty title before anyone
     * reads the other fields.
     */
    private static StemLabDetailActivity openDetail(StemLabActivity lab, RecyclerView list) {
        list.getChildAt(0).findViewById(R.id.rl_item_container).performClick();
        StemLabDetailActivity detail = Robolectric.buildActivity(StemLabDetailActivity.class, shadowOf(lab).getNextStartedActivity()).setup().get();
        idleUntil(() -> text(detail, R.id.tv_stemlab_detail_title).length() > 0);
        return detail;
    }

    /** The landing tile (hidden block, still wired) opens the lab: member and general lists, each activity's detail. */
    @Test
    public void memberAndGeneralActivitiesOpenTheirDetail() {
        MainActivity main = MainActivityTest.startHome();
        main.findViewById(R.id.iv_oclab).performClick();
        StemLabActivity lab = Robolectric.buildActivity(StemLabActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = lab.findViewById(R.id.recyclerview);
        // getChildCount counts laid-out rows only. Waiting on it as well as on the adapter keeps
        // getChildAt(0) below from being null.
        idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals("10:00 - 19:00", text(lab, R.id.tv_stemlab_time));
        assertEquals(1, list.getAdapter().getItemCount());
        View robot = list.getChildAt(0);
        assertEquals("Build a Robot", text(robot, R.id.tv_stem_activity_title));
        // upcoming dates only, as month and day
        assertEquals("Jul", text(robot, R.id.tv_stem_activity_month1));
        assertEquals("5", text(robot, R.id.tv_stem_activity_day1));
        // The second date is read from its day field alone; the detail screen later lists both
        // dates as 5 Jul 2030, 12 Jul 2030.
        assertEquals("12", text(robot, R.id.tv_stem_activity_day2));

        StemLabDetailActivity detail = openDetail(lab, list);
        // Duration and age join a number with a localised string, so the expected text is built
        // with getString and holds in any locale.
        assertEquals("60 " + detail.getString(R.string.mins), text(detail, R.id.tv_stemlab_detail_duration));
        assertEquals(detail.getString(R.string.age) + " 6 - 12", text(detail, R.id.tv_stemlab_detail_age));
        assertEquals("Customer Service Counter", text(detail, R.id.tv_redemption_venue));
        assertEquals("Members book in the kids app.", text(detail, R.id.tv_how_to_join));
        // startsWith leaves room for more text after the two dates.
        assertTrue(text(detail, R.id.tv_stemlab_detail_date).startsWith("5 Jul 2030, 12 Jul 2030"));
        detail.findViewById(R.id.tv_how_to_join_link).performClick();
        Intent link = shadowOf(detail).getNextStartedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), link.getComponent().getClassName());
        // Only the end of the address is fixed; the host part is not checked.
        assertTrue(link.getStringExtra(AppConstants.BUNDLE_WEB_URL).endsWith("/stemLab/1"));
        // members are sent on to the kids app
        View more = detail.findViewById(R.id.btn_stemlab_more_detail);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(detail).getNextStartedActivity().getAction());

        // The button refills the list in place, so the wait watches row 0's title turn into the
        // general entry.
        lab.findViewById(R.id.btn_stemlab_general_shoppers).performClick();
        idleUntil(() -> "Slime Science".equals(text(list.getChildAt(0), R.id.tv_stem_activity_title)));
        StemLabDetailActivity general = openDetail(lab, list);
        assertEquals(detail.getString(R.string.age) + " 4 - 8", text(general, R.id.tv_stemlab_detail_age));
        // General shoppers get no more-detail button, while members do.
        assertEquals(View.GONE, general.findViewById(R.id.btn_stemlab_more_detail).getVisibility());
    }
}
