/*
 * Walks the app's end-point picker under Robolectric. The map's end field starts a floor list for
 * a result, a floor row starts a POI list for that floor, and the picked POI returns through both
 * screens to the map. Robolectric records started activities instead of launching them. So the
 * test reads each started intent from the shadow activity, builds the next activity from it, and
 * hands results back with receiveResult after passing each intent through a Parcel. A second test
 * enters a keyword on the floor list to reach the POI list without choosing a floor.
 */
package com.bramerel.map;

import static com.bramerel.map.MapTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.map.mapxusmap.api.services.model.poi.PoiInfo;
import com.oblalio.android.R;
import com.oblalio.android.TestServer;
import com.oblalio.android.activity.NavFloorsActivity;
import com.oblalio.android.activity.NavPoisActivity;
import com.oblalio.android.activity.SearchPoiInput;
import com.oblalio.android.fragment.indoormap.IndoorMapFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** The end POI picked through the floor list and the floor's shop list comes back to the map. */
@RunWith(RobolectricTestRunner.class)
public class PoiPickerTest {
    @Rule public TestServer testServer = new TestServer();

    /**
     * Reads the text of each row attached to the list. Only laid-out children count, so callers
     * wait for them first.
     */
    private static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(rowText(list))).getText().toString());
        }
        return out;
    }

    /**
     * The two lists use different row layouts, so the text view id depends on which list this is.
     */
    private static int rowText(RecyclerView list) {
        return list.getId() == R.id.rv_poi ? R.id.tv_poi : R.id.tv_floor;
    }

    @Test
    public void floorThenShopPickedReturnsThePoiToTheMap() {
        IndoorMapFragment map = IndoorMapTest.openMap();
        map.getTvEnd().performClick();
        ShadowActivity mapActivity = shadowOf(map.requireActivity());
        // The recorded intent is the one NavFloorsActivity is built with next.
        ShadowActivity.IntentForResult toFloors = mapActivity.getNextStartedActivityForResult();
        assertEquals(NavFloorsActivity.class.getName(), toFloors.intent.getComponent().getClassName());

        NavFloorsActivity floors = Robolectric.buildActivity(NavFloorsActivity.class, toFloors.intent).setup().get();
        assertEquals("Mall Navigation", ((TextView) floors.findViewById(R.id.tv_header_title)).getText().toString());
        RecyclerView floorList = floors.findViewById(R.id.rv_floor);
        idleUntil(() -> floorList.getChildCount() == 3);
        assertEquals(List.of("1F", "2F", "3F"), rows(floorList));
        // The second row is 2F; clicking it starts the POI list for that floor, for a result.
        floorList.getChildAt(1).performClick();
        ShadowActivity.IntentForResult toPois = shadowOf(floors).getNextStartedActivityForResult();

        NavPoisActivity pois = Robolectric.buildActivity(NavPoisActivity.class, toPois.intent).setup().get();
        assertEquals("Mall Navigation", ((TextView) pois.findViewById(R.id.tv_header_title)).getText().toString());
        RecyclerView poiList = pois.findViewById(R.id.rv_poi);
        idleUntil(() -> poiList.getChildCount() > 0);
        // shops and restaurants of 2F only (the toilet is left out), by English name
        assertEquals(List.of("Gadget Hub", "Noodle House", "Shop Two"), rows(poiList));
        // The second row is Noodle House; the POI list records it as its result intent.
        poiList.getChildAt(1).performClick();
        Intent picked = shadowOf(pois).getResultIntent();

        // the PoiInfo travels back as a Parcelable, through both screens
        shadowOf(floors).receiveResult(toPois.intent, Activity.RESULT_OK, parcelled(picked));
        // Results go back innermost first. The floor list gets the POI list's result, and then its
        // own result intent is handed to the map activity.
        shadowOf(map.requireActivity()).receiveResult(toFloors.intent, Activity.RESULT_OK, parcelled(shadowOf(floors).getResultIntent()));
        // The end marker is awaited before the labels are read.
        idleUntil(() -> map.getEndMarker() != null);
        assertEquals("Noodle House", map.getTvEnd().getText().toString());
        assertEquals("2F", map.getTvPoiFloor().getText().toString());
    }

    /**
     * An empty SearchPoiInput is enough to open the floor list. Typing a keyword and releasing
     * Enter starts the POI list with no floor chosen. Across the building, only Noodle House
     * matches house.
     */
    @Test
    public void aKeywordOnTheFloorListSearchesTheWholeBuilding() {
        NavFloorsActivity floors = Robolectric.buildActivity(NavFloorsActivity.class,
                new Intent().putExtra(SearchPoiInput.ID, new SearchPoiInput())).setup().get();
        EditText search = floors.findViewById(R.id.et_search);
        search.setText("house");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Intent toPois = shadowOf(floors).getNextStartedActivityForResult().intent;
        NavPoisActivity pois = Robolectric.buildActivity(NavPoisActivity.class, toPois).setup().get();
        RecyclerView poiList = pois.findViewById(R.id.rv_poi);
        idleUntil(() -> poiList.getChildCount() > 0);
        assertEquals(List.of("Noodle House"), rows(poiList));
    }

    /** The intent as the system hands it to another activity: written to a Parcel and read back. */
    static Intent parcelled(Intent intent) {
        // Rewinding to 0 before createFromParcel makes reading start where writing began. The
        // parcel is recycled once the copy exists.
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        // Intent extras are unparcelled on first access, and this loader lets the PoiInfo class be
        // found when the receiving activity reads its extra.
        copy.setExtrasClassLoader(PoiInfo.class.getClassLoader());
        return copy;
    }
}
