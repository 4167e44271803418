/*
 * Registers route images, builds the seven route layers and restyles their opacity for the floor
 * in view. The field defaults can be overridden by changeDefaultLayerRes, which must run before
 * addLayer because the colours, sizes, spacing and dash visibility are read only when the layers
 * are built. hiddenTranslucentPaths is read later, by each changeLayerOpacity call. All style work
 * is skipped while the map has no style.
 */
package com.bramerel.map.mapxusmap.overlay.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.bramerel.map.mapxusmap.overlay.constant.WalkRouteOverlayConstants;
import com.bramerel.map.mapxusmap.overlay.model.WalkRouteResource;

import java.util.HashMap;

import static com.mapbox.mapboxsdk.style.expressions.Expression.color;
import static com.mapbox.mapboxsdk.style.expressions.Expression.get;
import static com.mapbox.mapboxsdk.style.expressions.Expression.match;
import static com.mapbox.mapboxsdk.style.expressions.Expression.stop;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAllowOverlap;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAnchor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconImage;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconSize;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineCap;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineDasharray;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineJoin;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineWidth;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.symbolPlacement;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.symbolSpacing;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.visibility;

public class LayerHelper {

    private Context context;
    private MapboxMap mapboxMap;
    /**
     * Packed colour ints passed to Expression.color; a zero from changeDefaultLayerRes leaves them
     * unchanged.
     */
    private int outdoorLineColor = -10827125;
    private int indoorLineColor = -11947565;
    private int dashLineColor = -6908266;
    private float arrowSymbolSpacing = 1.0F;
    private float connectorIconSize = 1.0F;
    private float startEndIconSize = 1.0F;
    private float arrowIconSize = 0.5F;
    /**
     * The dash flags set the visibility of the start and end supplement lines, and
     * hiddenTranslucentPaths picks 0 or 0.3 as the off-floor opacity for arrows and route lines.
     */
    private boolean isAddStartDash = true;
    private boolean isAddEndDash = true;
    private boolean hiddenTranslucentPaths = false;


    public LayerHelper(MapboxMap mapboxMap, Context context) {
        this.mapboxMap = mapboxMap;
        this.context = context;
    }

    /**
     * The images are added asynchronously under the names ResourceUtils gives, and the layers
     * refer to them by those names.
     */
    public void addDefaultImage() {
        HashMap<String, Bitmap> imageMap = ResourceUtils.getDefaultImageMap(context);
        if (mapboxMap.getStyle() != null) {
            mapboxMap.getStyle().addImagesAsync(imageMap);
        }
    }


    public void addLayer() {
        // Every symbol layer gets iconSize(startEndIconSize) from createSymbolLayer; the connector
        // and arrow layers then override it.
        SymbolLayer startLayer = createSymbolLayer("maphive-route-indoor-start-layer",
                "maphive-route-start-source",
                "start-marker");
        SymbolLayer endLayer = createSymbolLayer("maphive-route-indoor-end-layer",
                "maphive-route-end-source",
                "end-marker");

        Layer connectorLayer = createSymbolLayer("maphive-route-indoor-connector-layer",
                "maphive-route-connector-source",
                get("maphive-connector-type-icon"));
        connectorLayer.setProperties(iconSize(connectorIconSize));

        Layer arrowLayer = createSymbolLayer("maphive-route-indoor-arrow-layer",
                "maphive-route-line-source",
                "east-blue-arrow-01");
        // The arrows repeat along the route line's geometry, and arrowSymbolSpacing sets the gap
        // between repeats.
        arrowLayer.setProperties(symbolPlacement("line"), iconAnchor("center"),
                symbolSpacing(arrowSymbolSpacing), iconSize(arrowIconSize));

        LineLayer lineLayer = new LineLayer("maphive-route-indoor-line-layer",
                "maphive-route-line-source");
        // Features tagged "outdoor_line" get outdoorLineColor; "indoor_line" and any other or
        // missing value fall back to indoorLineColor.
        lineLayer.setProperties(
                lineWidth(7.0f),
                lineJoin("round"),
                lineCap("round"),
                lineColor(
                        match(get("maphive-line_color"), color(indoorLineColor),
                                stop("outdoor_line", color(outdoorLineColor)),
                                stop("indoor_line", color(indoorLineColor))
                        )
                )
        );

        LineLayer startSupplementLine = new LineLayer("maphive-route-indoor-start-supplement-line-layer",
                "maphive-route-start-supplement-line-source");
        startSupplementLine.setProperties(
                lineWidth(7.0f),
                lineColor(dashLineColor),
                visibility(isAddStartDash ? Property.VISIBLE : Property.NONE),
                lineDasharray(new Float[]{1.0f, 1.0f})
        );

        LineLayer endSupplementLine = new LineLayer("maphive-route-indoor-end-supplement-line-layer",
                "maphive-route-end-supplement-line-source");
        endSupplementLine.setProperties(
                lineWidth(7.0f),
                lineColor(dashLineColor),
                visibility(isAddEndDash ? Property.VISIBLE : Property.NONE),
                lineDasharray(new Float[]{1.0f, 1.0f})
        );

        // Each layer goes below the one added before it, so from bottom to top the stack is start
        // supplement, end supplement, route line, arrows, connectors, start, end, all under
        // OVERLAY_BELOW_LAYER_ID. The sources they name are added earlier by DataSourceHelper.
        if (mapboxMap.getStyle() != null) {
            mapboxMap.getStyle().addLayerBelow(startLayer, WalkRouteOverlayConstants.OVERLAY_BELOW_LAYER_ID);
            mapboxMap.getStyle().addLayerBelow(endLayer, WalkRouteOverlayConstants.OVERLAY_BELOW_LAYER_ID);
            mapboxMap.getStyle().addLayerBelow(connectorLayer, "maphive-route-indoor-start-layer");
            mapboxMap.getStyle().addLayerBelow(arrowLayer, "maphive-route-indoor-connector-layer");
            mapboxMap.getStyle().addLayerBelow(lineLayer, "maphive-route-indoor-arrow-layer");
            mapboxMap.getStyle().addLayerBelow(startSupplementLine, "maphive-route-indoor-line-layer");
            mapboxMap.getStyle().addLayerBelow(endSupplementLine, "maphive-route-indoor-line-layer");
        }
    }


    /**
     * Replacement images are added under the names the layers already use. A zero number or null
     * Boolean means keep the current value; for example, an outdoor line colour of 0 keeps the
     * default.
     */
    public void changeDefaultLayerRes(WalkRouteResource walkRouteResource) {
        HashMap<String, Bitmap> imageMap = ResourceUtils.getChangedImageMap(walkRouteResource, context);
        if (mapboxMap.getStyle() != null) {
            mapboxMap.getStyle().addImagesAsync(imageMap);
        }

        if (walkRouteResource.getOutdoorLineColor() != 0) {
            outdoorLineColor = walkRouteResource.getOutdoorLineColor();
        }

        if (walkRouteResource.getIndoorLineColor() != 0) {
            indoorLineColor = walkRouteResource.getIndoorLineColor();
        }

        if (walkRouteResource.getDashLineColor() != 0) {
            dashLineColor = walkRouteResource.getDashLineColor();
        }

        if (walkRouteResource.getArrowSymbolSpacing() != 0) {
            arrowSymbolSpacing = walkRouteResource.getArrowSymbolSpacing();
        }

        if (walkRouteResource.getStartEndIconSize() != 0) {
            startEndIconSize = walkRouteResource.getStartEndIconSize();
        }

        if (walkRouteResource.getArrowIconSize() != 0) {
            arrowIconSize = walkRouteResource.getArrowIconSize();
        }

        if (walkRouteResource.getConnectorIconSize() != 0) {
            connectorIconSize = walkRouteResource.getConnectorIconSize();
        }

        if (walkRouteResource.isAddStartDash() != null) {
            isAddStartDash = walkRouteResource.isAddStartDash();
        }

        if (walkRouteResource.isAddEndDash() != null) {
            isAddEndDash = walkRouteResource.isAddEndDash();
        }

        if (walkRouteResource.getHiddenTranslucentPaths() != null) {
            hiddenTranslucentPaths = walkRouteResource.getHiddenTranslucentPaths();
        }
    }


    /**
     * Only layers listed in WALK_OVERLAY_LAYERS that exist in the style are restyled. Off-floor
     * start and end icons are dimmed to 0.3, and connectors are hidden. Arrows and lines follow
     * hiddenTranslucentPaths.
     */
    public void changeLayerOpacity(String buildingId, String floor) {
        for (String layerId : WalkRouteOverlayConstants.WALK_OVERLAY_LAYERS) {
            if (mapboxMap.getStyle() != null) {
                Layer layer = mapboxMap.getStyle().getLayerAs(layerId);
                if (layer != null) {
                    if (layer instanceof SymbolLayer) {
                        if (layer.getId().equals("maphive-route-indoor-start-layer") ||
                                layer.getId().equals("maphive-route-indoor-end-layer")) {
                            layer.setProperties(PropertyUtils.getStartEndLayerOpacityProperty(buildingId, floor));
                        } else if (layer.getId().equals("maphive-route-indoor-connector-layer")) {
                            layer.setProperties(PropertyUtils.getConnectorLayerOpacityProperty(buildingId, floor));
                        } else {
                            layer.setProperties(PropertyUtils.getSymbolLayerOpacityProperty(buildingId, floor, hiddenTranslucentPaths));
                        }
                    }
                    // Layers that are neither symbol nor line layers keep their opacity.
                    if (layer instanceof LineLayer) {
                        layer.setProperties(PropertyUtils.getLineLayerOpacityProperty(buildingId, floor, hiddenTranslucentPaths));
                    }
                }
            }
        }
    }


    /**
     * property must be a String icon name or an Expression, because any other type fails the cast.
     * Overlap is allowed so that icons are not dropped when they collide.
     */
    public SymbolLayer createSymbolLayer(String layerId, String sourceId, Object property) {
        SymbolLayer symbolLayer = new SymbolLayer(layerId, sourceId);
        symbolLayer.setProperties(
                property instanceof String ? iconImage((String) property) : iconImage((Expression) property),
                iconAnchor("bottom"),
                iconSize(startEndIconSize),
                iconAllowOverlap(true),
                symbolSpacing(1.0f)
        );
        return symbolLayer;
    }




}
