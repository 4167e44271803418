/*
 * Opens the indoor map with toilet vacancy turned on, after storing a token the server refuses,
 * and waits for the bubble on the current floor. It checks that the token was replaced and reads
 * the men's and ladies' status on the 1F bubble. It then checks that the 2F button shows that
 * floor's bubble. bubbles() rescans the map view on every call, so each check sees the views
 * present at that moment.
 */
package com.bramerel.map;

import static com.bramerel.map.MapTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblalio.android.PreferenceUtils;
import com.oblalio.android.R;
import com.oblalio.android.TestServer;
import com.oblalio.android.activity.IndoorMapViewActivity;
import com.oblalio.android.fragment.indoormap.IndoorMapFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The toilet map logs in again for a refused token and shows each floor's toilet bubble with its status. */
@RunWith(RobolectricTestRunner.class)
public class ToiletVacancyTest {
    @Rule public TestServer testServer = new TestServer();

    /** The toilet bubbles (marker views) over the map. */
    private static List<View> bubbles(IndoorMapFragment map) {
        List<View> out = new ArrayList<>();
        ViewGroup mapView = map.getMapView();
        // A map view child counts as a bubble only when it contains a men's status text view.
        for (int i = 0; i < mapView.getChildCount(); i++) {
            if (mapView.getChildAt(i).findViewById(R.id.tv_toilet_mens_status) != null) out.add(mapView.getChildAt(i));
        }
        return out;
    }

    private static String mens(View bubble) {
        return ((TextView) bubble.findViewById(R.id.tv_toilet_mens_status)).getText().toString();
    }

    @Test
    public void bubblesShowTheStatusOfTheFloorsToilets() {
        // Stored before the map opens, so the first toilet request carries this token.
        PreferenceUtils.Companion.setToiletApiToken(RuntimeEnvironment.getApplication(), "expired-token");
        IndoorMapFragment map = IndoorMapTest.openMap(new Intent(RuntimeEnvironment.getApplication(), IndoorMapViewActivity.class)
                .putExtra("bundle_show_toilet_vacancy", true));
        // Waits for exactly one bubble with non-empty men's text, so the statuses are read only
        // once they are set.
        idleUntil(() -> bubbles(map).size() == 1 && !mens(bubbles(map).get(0)).isEmpty());
        // the refused token was replaced by a new login's
        assertNotEquals("expired-token", PreferenceUtils.Companion.getToiletApiToken(map.requireContext()));
        assertEquals("1F", map.getBramerelMap().getCurrentFloor());
        assertEquals("Busy", mens(bubbles(map).get(0)));
        assertEquals("Available", ((TextView) bubbles(map).get(0).findViewById(R.id.tv_toilet_ladies_status)).getText().toString());

        // The 2F button must move the map to 2F and show one bubble with that floor's own status.
        map.getIvToiletFloor2F().performClick();
        idleUntil(() -> "2F".equals(map.getBramerelMap().getCurrentFloor()) && bubbles(map).size() == 1
                && "Full".equals(mens(bubbles(map).get(0))));
    }
}
