/*
 * Connects an IndoorLocationHelper to the map. The plugin registers itself as the helper's
 * listener, and each location callback updates a lazily created LocationLayerRenderer and may move
 * the camera, depending on followUserMode. Compass callbacks only update the renderer's heading.
 * lastLocation is shared between the location callback and setFollowUserMode, so a mode change can
 * re-centre the camera at once. Nothing arrives until the engine is activated through onStart,
 * activateLocationEngine or setLocationLayerEnabled(true), and onStop unregisters the plugin and
 * stops the engine.
 */
package com.bramerel.map.mapxusmap.location;

import com.bramerel.map.mapxusmap.BramerelMapImpl;
import com.bramerel.map.mapxusmap.IconBitmapFactory;
import com.bramerel.map.mapxusmap.IndoorLocationHelper;
import com.bramerel.map.mapxusmap.LocationFeatureFactory;
import com.bramerel.map.mapxusmap.LocationLayerFactory;
import com.bramerel.map.mapxusmap.LocationLayerRenderer;
import com.bramerel.map.mapxusmap.LocationState;
import com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng;
import com.bramerel.map.mapxusmap.impl.MapboxMapViewProvider;
import com.bramerel.map.mapxusmap.positioning.ErrorInfo;
import com.bramerel.map.mapxusmap.positioning.IndoorLocation;
import com.bramerel.map.mapxusmap.positioning.IndoorLocationProviderListener;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

/**
 * Shows the indoor location from a provider on the map: the location layers (LocationLayerRenderer)
 * follow each location and compass reading, and the camera follows the user in the follow modes
 * (0 none, 1 position, 2 position and heading).
 */
public class LocationLayerPlugin implements IndoorLocationProviderListener {

    /**
     * follow compares the mode only with FOLLOW_NONE and FOLLOW_WITH_HEADING, so any other int
     * passed to setFollowUserMode behaves like FOLLOW.
     */
    public static final int FOLLOW_NONE = 0;
    public static final int FOLLOW = 1;
    public static final int FOLLOW_WITH_HEADING = 2;

    private final MapView mapView;
    private final MapboxMap mapboxMap;
    private final BramerelMapImpl bramerelMap;
    private final MapboxMapViewProvider mapViewProvider;
    private IndoorLocationHelper locationEngine;
    private LocationLayerRenderer renderer;
    private boolean locationLayerEnabled;
    /**
     * Starts at FOLLOW_NONE, so the camera stays put until a mode is set.
     */
    private int followUserMode = FOLLOW_NONE;
    /**
     * Most recent non-null location. It is null until the first callback, which is why
     * setFollowUserMode checks it.
     */
    private IndoorLocation lastLocation;

    public LocationLayerPlugin(MapView mapView, MapboxMap mapboxMap, BramerelMapImpl bramerelMap,
                               MapboxMapViewProvider mapViewProvider, IndoorLocationHelper locationEngine) {
        this.mapView = mapView;
        this.mapboxMap = mapboxMap;
        this.bramerelMap = bramerelMap;
        this.mapViewProvider = mapViewProvider;
        this.locationEngine = locationEngine;
    }

    /**
     * Creates the renderer on first use, but only once the map has a style. Before that it returns
     * null and callers skip drawing, so early locations are not drawn even though the camera can
     * still follow them.
     */
    private LocationLayerRenderer renderer() {
        if (renderer == null && mapboxMap.getStyle() != null) {
            renderer = new LocationLayerRenderer(mapboxMap, new LocationLayerFactory(), new LocationFeatureFactory(),
                    new IconBitmapFactory(mapView.getContext()), new LocationState());
        }
        return renderer;
    }

    public int getFollowUserMode() {
        return followUserMode;
    }

    /**
     * The new mode is applied to the last known location right away. For example, switching from
     * FOLLOW_NONE to FOLLOW re-centres the camera without waiting for the next fix, while
     * switching to FOLLOW_NONE only stops later moves.
     */
    public void setFollowUserMode(int mode) {
        followUserMode = mode;
        if (lastLocation != null) {
            follow(lastLocation);
        }
    }

    public boolean isLocationLayerEnabled() {
        return locationLayerEnabled;
    }

    /**
     * Enabling starts the engine before the renderer is touched; disabling goes through onStop,
     * which unregisters this listener and stops the provider.
     */
    public void setLocationLayerEnabled(boolean enabled) {
        locationLayerEnabled = enabled;
        LocationLayerRenderer r = renderer();
        if (enabled) {
            activateLocationEngine();
            if (r != null) {
                // the renderer's hideLayers() is the call that makes its layers visible
                r.hideLayers();
            }
        } else {
            onStop();
            if (r != null) {
                r.showLayers();
            }
        }
    }

    public void onStart() {
        activateLocationEngine();
    }

    /**
     * Removes this plugin as a listener and then stops the provider; with no engine this does
     * nothing.
     */
    public void onStop() {
        if (locationEngine != null) {
            locationEngine.removeLocationListener(this);
            locationEngine.stopProvider();
        }
    }

    /**
     * Detaches this plugin from the previous engine but neither stops that engine nor attaches to
     * the new one, so activateLocationEngine must be called afterwards to receive the new engine's
     * updates.
     */
    public void setLocationEngine(IndoorLocationHelper locationEngine) {
        if (this.locationEngine != null) {
            this.locationEngine.removeLocationListener(this);
        }
        this.locationEngine = locationEngine;
    }

    /**
     * Registers this plugin and then starts the provider; with no engine this does nothing.
     */
    public void activateLocationEngine() {
        if (locationEngine != null) {
            locationEngine.addLocationListener(this);
            locationEngine.startProvider();
        }
    }

    private void follow(IndoorLocation location) {
        if (followUserMode == FOLLOW_NONE) {
            return;
        }
        // The builder copies the current camera, including zoom, tilt and bearing, and replaces
        // only the target, so following keeps the user's zoom.
        CameraPosition.Builder camera = new CameraPosition.Builder(mapboxMap.getCameraPosition())
                .target(new LatLng(location.getLatitude(), location.getLongitude()));
        // The bearing changes only in FOLLOW_WITH_HEADING and only when the fix carries a bearing;
        // otherwise the existing camera bearing stays.
        if (followUserMode == FOLLOW_WITH_HEADING && location.hasBearing()) {
            camera.bearing(location.getBearing());
        }
        // moveCamera jumps to the new position without animation.
        mapboxMap.moveCamera(CameraUpdateFactory.newCameraPosition(camera.build()));
    }

    @Override
    public void onIndoorLocationChange(IndoorLocation location) {
        // A null location is ignored and does not clear lastLocation.
        if (location == null) {
            return;
        }
        lastLocation = location;
        LocationLayerRenderer r = renderer();
        if (r != null) {
            r.onLatLngChanged(new IndoorLatLng(location));
            // the renderer takes the accuracy radius through its tilt callback
            r.onTiltChanged(location.getAccuracy());
        }
        follow(location);
    }

    /**
     * Only the heading reaches the renderer. The accuracy argument is not used, and compass
     * readings never rotate the camera, even in FOLLOW_WITH_HEADING.
     */
    @Override
    public void onCompassChanged(float heading, int accuracy) {
        LocationLayerRenderer r = renderer();
        if (r != null) {
            r.onValueChanged(heading);
        }
    }

    /**
     * Provider start, stop and error callbacks have no effect in this class.
     */
    @Override
    public void onProviderStarted() {
    }

    @Override
    public void onProviderStopped() {
    }

    @Override
    public void onProviderError(ErrorInfo errorInfo) {
    }
}
