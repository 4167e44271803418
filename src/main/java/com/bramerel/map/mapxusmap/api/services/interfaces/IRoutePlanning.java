/*
 * Declares a route planning service: init and destory bracket a result listener setter and five
 * route overloads. One overload takes a whole request, and four take start and end points with an
 * optional filter tag and an optional isBreakWords flag.
 */
package com.bramerel.map.mapxusmap.api.services.interfaces;

import com.bramerel.map.mapxusmap.api.services.RoutePlanning;
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningPoint;
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningRequest;

public interface IRoutePlanning {

    void init();

    void setRoutePlanningListener(RoutePlanning.RoutePlanningResultListener routePlanningResultListener);

    boolean route(RoutePlanningRequest routePlanningRequest);

    boolean route(RoutePlanningPoint fromPoint, RoutePlanningPoint toPoint);
    /**
     * isBreakWords is a boxed Boolean, so the type also admits null.
     */
    boolean route(RoutePlanningPoint fromPoint, RoutePlanningPoint toPoint,Boolean isBreakWords);

    boolean route(RoutePlanningPoint fromPoint, RoutePlanningPoint toPoint, String filterTag);
    boolean route(RoutePlanningPoint fromPoint, RoutePlanningPoint toPoint, String filterTag,Boolean isBreakWords);

    void destory();

}
