/*
 * Abstract base that stores a route response, its start and end points, the map handles and an
 * auto-zoom flag for the subclasses that draw the route. Subclasses supply addDefaultImage,
 * addToMap and removeFromMap.
 */
package com.bramerel.map.mapxusmap.overlay.route;

import android.content.Context;

import com.bramerel.map.mapxusmap.api.map.BramerelMap;
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningPoint;
import com.bramerel.map.mapxusmap.api.services.model.planning.RouteResponseDto;
import com.mapbox.mapboxsdk.maps.MapboxMap;

/**
 * A planned route drawn on the map. The constructor registers the overlay's default images, so a
 * subclass's helpers exist before addToMap.
 */
public abstract class RouteOverlay {

    protected Context mContext;
    protected MapboxMap mapboxMap;
    protected BramerelMap bramerelMap;
    protected RouteResponseDto routeResponseDto;
    protected RoutePlanningPoint startPoint;
    protected RoutePlanningPoint endPoint;
    protected boolean isAutoZoom;

    public interface OnOverlayAddedListener {
        void onOverlayAdded();
    }

    public RouteOverlay(Context context, MapboxMap mapboxMap, BramerelMap bramerelMap,
                        RouteResponseDto routeResponseDto, RoutePlanningPoint startPoint,
                        RoutePlanningPoint endPoint, boolean isAutoZoom) {
        this.mContext = context;
        this.mapboxMap = mapboxMap;
        this.bramerelMap = bramerelMap;
        this.routeResponseDto = routeResponseDto;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.isAutoZoom = isAutoZoom;
        // addDefaultImage runs inside the base constructor, before any subclass field initialisers
        // or constructor body. An override must therefore rely only on the fields assigned above.
        addDefaultImage();
    }

    public abstract void addDefaultImage();

    public abstract void addToMap();

    public abstract void removeFromMap();

    public RouteResponseDto getRouteResponseDto() {
        return routeResponseDto;
    }
}
