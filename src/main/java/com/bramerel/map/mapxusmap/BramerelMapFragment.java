/*
 * Hosts a MapView supplied by the caller inside a platform Fragment and forwards each fragment
 * lifecycle event to it. onCreateView returns that view instead of inflating one, so the fragment
 * must come from newInstance. Once the view exists, a MapboxMapViewProvider wraps it and requests
 * the BramerelMap asynchronously. Callbacks registered before the map arrives wait in
 * readyCallbacks and are replayed when it comes; callbacks registered later are answered at once.
 */
package com.bramerel.map.mapxusmap;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mapbox.mapboxsdk.maps.MapView;
import com.bramerel.map.mapxusmap.api.map.MapViewProvider;
import com.bramerel.map.mapxusmap.api.map.BramerelMap;
import com.bramerel.map.mapxusmap.api.map.interfaces.OnBramerelMapReadyCallback;
import com.bramerel.map.mapxusmap.impl.MapboxMapViewProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment implementation for the platform's {@code MapView} that also handles the lifecycle
 * of the MapView and simplifies the initialization of the MapView.
 * <p>
 * The Bramerel Map is handed to callbacks registered with
 * {@link #addOnMapReadyCallback(OnBramerelMapReadyCallback)}.
 * </p>
 */
@Deprecated
public class BramerelMapFragment extends Fragment {

    /**
     * Null until the provider delivers the map. addOnMapReadyCallback checks it to decide between
     * queuing a callback and calling it immediately.
     */
    private BramerelMap bramerelMap;
    private MapView mapView;

    private MapViewProvider mapViewProvider;

    /**
     * Holds callbacks registered before the map is ready. onDestroyView empties it, so any queued
     * callback that has not fired yet is dropped.
     */
    private final List<OnBramerelMapReadyCallback> readyCallbacks = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return mapView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is destroyed and pending callbacks are dropped, but the stored bramerelMap
        // reference is kept.
        mapView.onDestroy();
        readyCallbacks.clear();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The MapView gets onCreate with the saved state before the provider is built around it
        // and asked for the map.
        mapView.onCreate(savedInstanceState);
        mapViewProvider = new MapboxMapViewProvider(getActivity(), mapView);
        mapViewProvider.getBramerelMapAsync(new OnBramerelMapReadyCallback() {
            @Override
            public void onBramerelMapReady(BramerelMap bramerelMap) {
                // The map is stored before the loop runs. A callback registered from inside the
                // loop is then answered directly rather than added to the list being iterated,
                // which avoids a ConcurrentModificationException.
                BramerelMapFragment.this.bramerelMap = bramerelMap;
                for (final OnBramerelMapReadyCallback callback : readyCallbacks) {
                    callback.onBramerelMapReady(bramerelMap);
                }
            }
        });
    }

    public static BramerelMapFragment newInstance(MapView mapView) {
        BramerelMapFragment fragment = new BramerelMapFragment();
        fragment.mapView = mapView;
        return fragment;
    }

    /**
     * When the map is already available, the callback runs synchronously on the caller's thread;
     * otherwise it waits in readyCallbacks.
     */
    public void addOnMapReadyCallback(OnBramerelMapReadyCallback onBramerelMapReadyCallback) {
        if (bramerelMap == null) {
            readyCallbacks.add(onBramerelMapReadyCallback);
        } else {
            onBramerelMapReadyCallback.onBramerelMapReady(bramerelMap);
        }
    }
}
