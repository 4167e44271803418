/*
 * Feeds BramerelPositioningProvider one location, one compass reading and one error, as the
 * positioning SDK would deliver them. It then checks what a registered
 * IndoorLocationProviderListener receives and in what order. It also checks the provider's cached
 * last location and compass. The plain Application config keeps the app's own application class
 * out of the run. A package signature is planted before the provider is built.
 */
package com.oblalio.android.mallNavi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

import androidx.activity.ComponentActivity;

import com.bramerel.map.mapxusmap.positioning.ErrorInfo;
import com.bramerel.map.mapxusmap.positioning.IndoorLocation;
import com.bramerel.map.mapxusmap.positioning.IndoorLocationProviderListener;
import com.bramerel.positioning.positioning.api.BramerelFloor;
import com.bramerel.positioning.positioning.api.BramerelLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** What the map gets from the positioning SDK: location with building and floor code, compass, errors. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BramerelPositioningProviderTest {

    @Test
    public void positioningResultsReachTheMapAsIndoorLocationCompassAndErrors() {
        // an installed app is signed (the SDK's sign-in sends the certificate's SHA-1)
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[]{new Signature(new byte[]{0x30, 0x01})};
        // setup takes the activity through to resumed; the same activity fills both constructor
        // arguments.
        ComponentActivity owner = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        BramerelPositioningProvider provider = new BramerelPositioningProvider(owner, owner);
        // Every callback appends to one list, so the indices below show delivery order.
        List<Object> seen = new ArrayList<>();
        provider.addListener(new IndoorLocationProviderListener() {
            // Start and stop would also land in seen. The indices below assume neither arrives
            // before the location.
            @Override public void onProviderStarted() { seen.add("started"); }
            @Override public void onProviderStopped() { seen.add("stopped"); }
            @Override public void onProviderError(ErrorInfo errorInfo) { seen.add(errorInfo.getErrorCode() + " " + errorInfo.getErrorMessage()); }
            @Override public void onIndoorLocationChange(IndoorLocation location) { seen.add(location); }
            @Override public void onCompassChanged(float angle, int sensorAccuracy) { seen.add(angle + "/" + sensorAccuracy); }
        });

        // The map side is expected to get the floor by its name 2F, not the code f2 or level 2,
        // and the last value 4 as accuracy.
        provider.onLocationChange(new BramerelLocation("b1", new BramerelFloor("f2", 2, "2F"), 22.314, 114.225, 5L, 4f));
        provider.onOrientationChange(90f, 3);
        // Fully qualified because the listener's ErrorInfo is imported under the same simple name.
        provider.onError(new com.bramerel.positioning.positioning.api.ErrorInfo(108, "out of service"));

        IndoorLocation location = (IndoorLocation) seen.get(0);
        assertEquals("b1", location.getBuilding());
        assertEquals("2F", location.getFloor());
        assertEquals(22.314, location.getLatitude(), 0);
        assertEquals(4f, location.getAccuracy(), 0);
        // The cached last location equals the one delivered to the listener.
        assertEquals(location, provider.getLastLocation());
        // Angle and accuracy arrive unchanged: 90f and 3 concatenate to 90.0/3.
        assertEquals("90.0/3", seen.get(1));
        assertEquals(90f, provider.getLastCompass(), 0);
        // Code 108 and its message reach the listener unchanged.
        assertEquals("108 out of service", seen.get(2));
    }
}
