/*
 * Checks, under Robolectric, small rules the map code depends on: page counting, the order of
 * numbers in a bounding-box string, how a system property redirects server URLs, Parcel round
 * trips of POI, building and route models, navigation snapping, and floor selection on the wheel.
 * Each test builds its inputs directly and asserts on the outputs. Only the server-URL test
 * touches shared state, a system property it restores afterwards. The Parcel tests share one
 * helper that writes a value and reads it back.
 */
package com.bramerel.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

import com.bramerel.map.mapxusmap.BboxUtils;
import com.bramerel.map.mapxusmap.BoundsConverter;
import com.bramerel.map.mapxusmap.FloorWheelView;
import com.bramerel.map.mapxusmap.R;
import com.bramerel.map.mapxusmap.MapServerUrl;
import com.bramerel.map.mapxusmap.PageCounter;
import com.bramerel.map.mapxusmap.api.map.model.LatLng;
import com.bramerel.map.mapxusmap.api.map.model.LatLngBounds;
import com.bramerel.map.mapxusmap.api.services.model.building.IndoorBuildingInfo;
import com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng;
import com.bramerel.map.mapxusmap.api.services.model.planning.InstructionDto;
import com.bramerel.map.mapxusmap.api.services.model.planning.LineString;
import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiInfo;
import com.bramerel.map.mapxusmap.overlay.navi.Navigation;
import com.bramerel.map.mapxusmap.overlay.navi.NavigationPathDto;
import com.bramerel.map.mapxusmap.positioning.IndoorLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

/** The rules the map jobs rest on: paging counts, the bbox format, the server setting, Parcel round trips. */
@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {

    /**
     * Copies a Parcelable the way Android passes it between components. writeParcelable stores the
     * class name with the fields. The position is rewound to 0 so reading starts at the first byte
     * written. The loader of the value's own class lets readParcelable find that class. The
     * unchecked cast holds because the class read back is the class written.
     */
    @SuppressWarnings("unchecked")
    static <T extends Parcelable> T roundTrip(T value) {
        Parcel p = Parcel.obtain();
        p.writeParcelable(value, 0);
        p.setDataPosition(0);
        T copy = (T) p.readParcelable(value.getClass().getClassLoader());
        p.recycle();
        return copy;
    }

    /**
     * Page count is total divided by page size, rounded up: 0 items give 0 pages, 3 give 1, 20
     * give exactly 2, and 21 spill into a third.
     */
    @Test
    public void pageCounts() {
        assertEquals(0, PageCounter.pageCount(0, 10));
        assertEquals(1, PageCounter.pageCount(3, 10));
        assertEquals(2, PageCounter.pageCount(20, 10));
        assertEquals(3, PageCounter.pageCount(21, 10));
    }

    /**
     * Both corners are given as latitude then longitude, but the string puts longitude first:
     * minimum longitude 114.22, minimum latitude 22.31, then the maxima 114.23 and 22.32.
     */
    @Test
    public void bboxIsMinLonMinLatMaxLonMaxLat() {
        LatLngBounds bounds = new LatLngBounds(new LatLng(22.31, 114.22), new LatLng(22.32, 114.23));
        assertEquals("114.22,22.31,114.23,22.32", BboxUtils.formatBbox(BoundsConverter.toBbox(bounds)));
    }

    /**
     * With the property set, rewrite keeps the configured base, then the original host as the
     * first path segment, then the original path, dropping the original scheme and port. With the
     * property cleared, a URL comes back unchanged. The finally block restores whatever value the
     * JVM had before, so later tests in the same process see it as it was.
     */
    @Test
    public void serverSettingPutsTheHostFirst() {
        String previous = System.setProperty(MapServerUrl.PROPERTY, "http://127.0.0.1:9/");
        try {
            assertEquals("http://127.0.0.1:9/map.bramerel.example/bms/api", MapServerUrl.rewrite("https://map.bramerel.example:8443/bms/api"));
            System.clearProperty(MapServerUrl.PROPERTY);
            assertEquals("https://map.bramerel.example/", MapServerUrl.rewrite("https://map.bramerel.example/"));
        } finally {
            if (previous == null) System.clearProperty(MapServerUrl.PROPERTY);
            else System.setProperty(MapServerUrl.PROPERTY, previous);
        }
    }

    /**
     * The first round trip runs before the name map and location are set, so both must be written
     * and read while absent, with the building id still null. The second carries a map with a
     * non-ASCII value, a nested location and the category array.
     */
    @Test
    public void poiAndBuildingSurviveParcelsWithAndWithoutTheirMaps() {
        PoiInfo poi = new PoiInfo();
        poi.setId("poi-203");
        poi.setCategory(new String[]{"restaurants.chinese"});
        assertNull(roundTrip(poi).getBuildingId());
        poi.setName(Map.of("en", "Noodle House", "zh", "麵家"));
        poi.setLocation(new com.bramerel.map.mapxusmap.api.services.model.LatLng(22.31432, 114.22525));
        PoiInfo back = roundTrip(poi);
        assertEquals("麵家", back.getName().get("zh"));
        assertEquals(114.22525, back.getLocation().getLon(), 0);
        assertArrayEquals(poi.getCategory(), back.getCategory());

        IndoorBuildingInfo building = new IndoorBuildingInfo();
        building.setBuildingId("b1");
        assertEquals("b1", roundTrip(building).getBuildingId());
    }

    /**
     * Coordinates are stored as longitude, latitude pairs, so [2][1] is the latitude of the third
     * point, 22.3143.
     */
    @Test
    public void routePathSurvivesParcels() {
        InstructionDto step = new InstructionDto();
        step.setInterval(new Integer[]{0, 2});
        step.setText("Walk 12 m");
        step.setIndoorPoints(Arrays.asList(new IndoorLatLng(22.3142, 114.2245, "1F", "oblalio-mall")));
        LineString points = new LineString();
        points.setCoordinates(new double[][]{{114.2245, 22.3142}, {114.2250, 22.3142}, {114.2250, 22.3143}});
        PathDto path = new PathDto();
        path.setBbox(new Double[]{114.2245, 22.3142, 114.2250, 22.3143});
        path.setPoints(points);
        path.setInstructions(Arrays.asList(step));
        PathDto back = roundTrip(path);
        assertArrayEquals(path.getBbox(), back.getBbox());
        assertArrayEquals(new Integer[]{0, 2}, back.getInstructions().get(0).getInterval());
        assertEquals(22.3143, back.getPoints().getCoordinates()[2][1], 0);
        assertEquals("1F", back.getInstructions().get(0).getIndoorPoints().get(0).getFloor());
    }

    /**
     * The route runs east along latitude 22.3142 on 1F. The first fix, 0.00001 degrees north of
     * the line, is snapped onto it: latitude 22.3142, longitude 114.2248. The second fix is 0.0005
     * degrees north and is not snapped. Navigation returns the previous snapped position instead,
     * so its longitude stays 114.2248, not the fix's 114.2249.
     */
    @Test
    public void navigationKeepsTheLastSnappedFixWhileALaterFixDrifts() {
        InstructionDto step = new InstructionDto();
        step.setInterval(new Integer[]{0, 1});
        step.setBuildingId("oblalio-mall");
        step.setFloor("1F");
        LineString points = new LineString();
        points.setCoordinates(new double[][]{{114.2245, 22.3142}, {114.2255, 22.3142}});
        PathDto path = new PathDto();
        path.setPoints(points);
        path.setInstructions(Arrays.asList(step));
        path.setIndoorPoints(Arrays.asList(new IndoorLatLng(22.3142, 114.2255, "1F", "oblalio-mall")));
        Navigation navigation = new Navigation(new NavigationPathDto(path));

        IndoorLocation snapped = navigation.updateIndoorLatLon(new IndoorLocation("fix", 22.31421, 114.2248, "1F", "oblalio-mall", 0));
        assertEquals(22.3142, snapped.getLatitude(), 1e-9);
        IndoorLocation drifted = navigation.updateIndoorLatLon(new IndoorLocation("fix", 22.3147, 114.2249, "1F", "oblalio-mall", 0));
        assertEquals(22.3142, drifted.getLatitude(), 1e-9);
        assertEquals(114.2248, drifted.getLongitude(), 1e-9);
    }

    /**
     * Selecting 3F moves the wheel to index 2 of the names given. The child at the middle of the
     * visible rows (visible count halved) is the one showing the selection.
     */
    @Test
    public void oldFloorWheelShowsTheFloorsAndSelectsByName() {
        FloorWheelView wheel = new FloorWheelView(RuntimeEnvironment.getApplication());
        wheel.setFloorNames(Arrays.asList("1F", "2F", "3F"));
        wheel.selectFloorByName("3F");
        assertEquals(2, wheel.getCurrentItem());
        assertEquals("3F", ((TextView) wheel.getChildAt(wheel.getVisibleItems() / 2).findViewById(R.id.city_name)).getText().toString());
    }
}
