// Stand-in for the Mapbox Maps SDK v9 (com.mapbox.mapboxsdk.maps.MapView): a FrameLayout that owns one MapboxMap, hands it
// over through getMapAsync, keeps the lifecycle state and the map-change listeners (fired by the map on style load,
// camera change and idle), and turns a tap on the view into a map click. Draws nothing.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapView extends FrameLayout {
    private MapboxMapOptions mapboxMapOptions;
    private final MapboxMap mapboxMap;
    private final List<OnMapReadyCallback> mapReadyCallbacks = new ArrayList<>();
    private boolean ready;
    private boolean destroyed;
    private boolean started;
    private boolean resumed;
    private float downX, downY;
    private long downTime;

    private final List<OnCameraDidChangeListener> cameraDidChange = new CopyOnWriteArrayList<>();
    private final List<OnDidBecomeIdleListener> didBecomeIdle = new CopyOnWriteArrayList<>();
    private final List<OnDidFailLoadingMapListener> didFailLoadingMap = new CopyOnWriteArrayList<>();
    private final List<OnDidFinishLoadingMapListener> didFinishLoadingMap = new CopyOnWriteArrayList<>();
    private final List<OnDidFinishLoadingStyleListener> didFinishLoadingStyle = new CopyOnWriteArrayList<>();
    private final List<OnDidFinishRenderingFrameListener> didFinishRenderingFrame = new CopyOnWriteArrayList<>();
    private final List<OnDidFinishRenderingMapListener> didFinishRenderingMap = new CopyOnWriteArrayList<>();
    private final List<OnWillStartLoadingMapListener> willStartLoadingMap = new CopyOnWriteArrayList<>();

    public interface OnCameraDidChangeListener { void onCameraDidChange(boolean animated); }
    public interface OnDidBecomeIdleListener { void onDidBecomeIdle(); }
    public interface OnDidFailLoadingMapListener { void onDidFailLoadingMap(String errorMessage); }
    public interface OnDidFinishLoadingMapListener { void onDidFinishLoadingMap(); }
    public interface OnDidFinishLoadingStyleListener { void onDidFinishLoadingStyle(); }
    public interface OnDidFinishRenderingFrameListener { void onDidFinishRenderingFrame(boolean fully); }
    public interface OnDidFinishRenderingMapListener { void onDidFinishRenderingMap(boolean fully); }
    public interface OnWillStartLoadingMapListener { void onWillStartLoadingMap(); }

    public MapView(Context context) {
        this(context, (AttributeSet) null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mapboxMapOptions = new MapboxMapOptions();
        mapboxMap = new MapboxMap(this);
        setClickable(true);
        new Handler(Looper.getMainLooper()).post(this::onReady);
    }

    public MapView(Context context, MapboxMapOptions options) {
        this(context, (AttributeSet) null);
        mapboxMapOptions = options;
    }

    private void onReady() {
        if (destroyed) return;
        ready = true;
        if (mapboxMapOptions.getCamera() != null) {
            mapboxMap.moveCamera(com.mapbox.mapboxsdk.camera.CameraUpdateFactory.newCameraPosition(mapboxMapOptions.getCamera()));
        }
        List<OnMapReadyCallback> callbacks = new ArrayList<>(mapReadyCallbacks);
        mapReadyCallbacks.clear();
        for (OnMapReadyCallback c : callbacks) c.onMapReady(mapboxMap);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (destroyed) return;
        if (ready) callback.onMapReady(mapboxMap);
        else mapReadyCallbacks.add(callback);
    }

    // ---- lifecycle ----
    public void onCreate(Bundle savedInstanceState) { }
    public void onStart() { started = true; }
    public void onResume() { resumed = true; }
    public void onPause() { resumed = false; }
    public void onStop() { started = false; }
    public void onLowMemory() { }
    /**
     * In this stub onCreate and onSaveInstanceState neither read nor write their bundle, so the
     * camera is not restored after the activity is recreated, while the SDK saves and restores the
     * map state through them.
     */
    public void onSaveInstanceState(Bundle outState) { }

    public void onDestroy() {
        destroyed = true;
        mapReadyCallbacks.clear();
    }

    public boolean isDestroyed() { return destroyed; }
    public boolean isStarted() { return started; }
    public boolean isResumed() { return resumed; }

    // ---- taps ----
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only taps and long presses become map events in this stub, and a long press is reported
        // only when the finger lifts; drags, flings and pinches move no camera, while the SDK pans
        // and zooms on them and reports a long press while the finger is still down.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downTime = event.getEventTime();
                return true;
            case MotionEvent.ACTION_UP:
                float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                    PointF p = new PointF(event.getX(), event.getY());
                    if (event.getEventTime() - downTime >= ViewConfiguration.getLongPressTimeout()) mapboxMap.onMapLongClick(p);
                    else mapboxMap.onMapClick(p);
                }
                return true;
            default:
                return true;
        }
    }

    // ---- listeners ----
    public void addOnCameraDidChangeListener(OnCameraDidChangeListener l) { cameraDidChange.add(l); }
    public void removeOnCameraDidChangeListener(OnCameraDidChangeListener l) { cameraDidChange.remove(l); }
    public void addOnDidBecomeIdleListener(OnDidBecomeIdleListener l) { didBecomeIdle.add(l); }
    public void removeOnDidBecomeIdleListener(OnDidBecomeIdleListener l) { didBecomeIdle.remove(l); }
    public void addOnDidFailLoadingMapListener(OnDidFailLoadingMapListener l) { didFailLoadingMap.add(l); }
    public void removeOnDidFailLoadingMapListener(OnDidFailLoadingMapListener l) { didFailLoadingMap.remove(l); }
    public void addOnDidFinishLoadingMapListener(OnDidFinishLoadingMapListener l) { didFinishLoadingMap.add(l); }
    public void removeOnDidFinishLoadingMapListener(OnDidFinishLoadingMapListener l) { didFinishLoadingMap.remove(l); }
    public void addOnDidFinishLoadingStyleListener(OnDidFinishLoadingStyleListener l) { didFinishLoadingStyle.add(l); }
    public void removeOnDidFinishLoadingStyleListener(OnDidFinishLoadingStyleListener l) { didFinishLoadingStyle.remove(l); }
    public void addOnDidFinishRenderingFrameListener(OnDidFinishRenderingFrameListener l) { didFinishRenderingFrame.add(l); }
    public void removeOnDidFinishRenderingFrameListener(OnDidFinishRenderingFrameListener l) { didFinishRenderingFrame.remove(l); }
    public void addOnDidFinishRenderingMapListener(OnDidFinishRenderingMapListener l) { didFinishRenderingMap.add(l); }
    public void removeOnDidFinishRenderingMapListener(OnDidFinishRenderingMapListener l) { didFinishRenderingMap.remove(l); }
    public void addOnWillStartLoadingMapListener(OnWillStartLoadingMapListener l) { willStartLoadingMap.add(l); }
    public void removeOnWillStartLoadingMapListener(OnWillStartLoadingMapListener l) { willStartLoadingMap.remove(l); }

    /**
     * This stub always reports animated as false, while the SDK passes whether the camera change
     * was animated.
     */
    void fireCameraDidChange() { for (OnCameraDidChangeListener l : cameraDidChange) l.onCameraDidChange(false); }
    void fireDidBecomeIdle() { for (OnDidBecomeIdleListener l : didBecomeIdle) l.onDidBecomeIdle(); }
    void fireDidFailLoadingMap(String message) { for (OnDidFailLoadingMapListener l : didFailLoadingMap) l.onDidFailLoadingMap(message); }
    void fireDidFinishLoadingMap() { for (OnDidFinishLoadingMapListener l : didFinishLoadingMap) l.onDidFinishLoadingMap(); }
    void fireDidFinishLoadingStyle() { for (OnDidFinishLoadingStyleListener l : didFinishLoadingStyle) l.onDidFinishLoadingStyle(); }
    void fireWillStartLoadingMap() { for (OnWillStartLoadingMapListener l : willStartLoadingMap) l.onWillStartLoadingMap(); }

    /**
     * This stub reports every frame and map render as fully rendered, while the SDK passes false
     * for a partial render.
     */
    void fireRendered() {
        for (OnDidFinishRenderingFrameListener l : didFinishRenderingFrame) l.onDidFinishRenderingFrame(true);
        for (OnDidFinishRenderingMapListener l : didFinishRenderingMap) l.onDidFinishRenderingMap(true);
    }
}
