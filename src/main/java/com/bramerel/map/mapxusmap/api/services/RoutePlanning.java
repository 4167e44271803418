/*
 * Wraps an IRoutePlanning from the map service provider: newInstance creates it and runs init,
 * every other method forwards unchanged, and destroy calls the implementation's destory. No state
 * is kept beyond the implementation reference.
 */
package com.bramerel.map.mapxusmap.api.services;

import com.bramerel.map.mapxusmap.api.map.BramerelMapContext;
import com.bramerel.map.mapxusmap.api.services.interfaces.IRoutePlanning;
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningPoint;
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningRequest;
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningResult;

/**
 * Route planning between two indoor points. The result arrives on the main thread through the
 * listener.
 */
public class RoutePlanning {

    private final IRoutePlanning routePlanning;

    private RoutePlanning() {
        routePlanning = BramerelMapContext.getMapServiceProvider().getRoutePlanning();
        routePlanning.init();
    }

    public static RoutePlanning newInstance() {
        return new RoutePlanning();
    }

    /**
     * The listener is not stored here, only handed on.
     */
    public void setRoutePlanningListener(RoutePlanningResultListener listener) {
        routePlanning.setRoutePlanningListener(listener);
    }

    /**
     * Takes a full request object; the overload below takes just the two end points and goes to
     * the matching implementation overload.
     */
    public boolean route(RoutePlanningRequest request) {
        return routePlanning.route(request);
    }

    public boolean route(RoutePlanningPoint origin, RoutePlanningPoint destination) {
        return routePlanning.route(origin, destination);
    }

    public void destroy() {
        routePlanning.destory();
    }

    public interface RoutePlanningResultListener {
        void onGetRoutePlanningResult(RoutePlanningResult routePlanningResult);
    }
}
