/*
 * Builds the Mapbox style objects that draw a user's location: one GeoJSON source holding the
 * location feature, symbol layers for the location, stroke, shadow and bearing icons, and a circle
 * layer for accuracy. Every layer reads from the same source id, so the feature given to
 * createSource supplies the bearings, icon names, offsets and accuracy values as properties.
 * createLocationLayer serves all the symbol layers and selects each layer's behavior by matching
 * its own id inside style expressions.
 */
package com.bramerel.map.mapxusmap;

import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.style.layers.CircleLayer;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonOptions;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import static com.mapbox.mapboxsdk.style.expressions.Expression.get;
import static com.mapbox.mapboxsdk.style.expressions.Expression.literal;
import static com.mapbox.mapboxsdk.style.expressions.Expression.match;
import static com.mapbox.mapboxsdk.style.expressions.Expression.stop;
import static com.mapbox.mapboxsdk.style.expressions.Expression.switchCase;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.circleColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.circleOpacity;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.circlePitchAlignment;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.circleRadius;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.circleStrokeColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAllowOverlap;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconIgnorePlacement;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconImage;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconOffset;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconRotate;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconRotationAlignment;
import static java.lang.Boolean.TRUE;

/**
 * Use to create the layers to show a user's location on the map.
 */
public class LocationLayerFactory {

  /**
   * The image name used when a layer id matches none of the known stops.
   */
  private static final String EMPTY = "";

  /**
   * Create the GeoJSON source that holds the location feature.
   *
   * @return The source object to add to the map
   */
  public GeoJsonSource createSource(Feature feature) {
    // This source id must match the id that each layer reads from.
    return new GeoJsonSource("bramerel-location-source", feature, new GeoJsonOptions());
  }

  /**
   * Create the symbol layer.
   * Used to create the location, stroke, shadow and bearing layer.
   *
   * @param id The layer id
   * @return The symbol layer use to display the id item
   */
  public Layer createLocationLayer(String id) {
    // Because literal(id) is fixed when the layer is built, each match expression always resolves
    // to the single stop for this id. An id outside the list falls back to rotation 0, the empty
    // image and a zero offset. Map rotation alignment makes the bearing relative to the map rather
    // than the screen.
    SymbolLayer locationLayer = new SymbolLayer(id, "bramerel-location-source");

    // options
    locationLayer.setProperties(iconAllowOverlap(TRUE),
        iconIgnorePlacement(TRUE),
        iconRotationAlignment("map"),
        iconRotate(
            match(literal(id), literal(0.0f),
                stop("bramerel-location-layer", get("bramerel-property-gps-bearing")),
                stop("bramerel-location-stroke-layer", get("bramerel-property-gps-bearing")),
                stop("bramerel-location-shadow", get("bramerel-property-gps-bearing")),
                stop("bramerel-location-bearing-layer", get("bramerel-property-compass-bearing")))),
        iconImage(
            match(literal(id), literal(EMPTY),
                stop("bramerel-location-layer",
                    switchCase(
                        get("bramerel-property-location-stale"),
                        get("bramerel-property-foreground-stale-icon"),
                        get("bramerel-property-foreground-icon")
                    )
                ),
                stop("bramerel-location-stroke-layer",
                    switchCase(
                        get("bramerel-property-location-stale"),
                        get("bramerel-property-background-stale-icon"),
                        get("bramerel-property-background-icon")
                    )
                ),
                stop("bramerel-location-shadow", literal("bramerel-location-shadow-icon")),
                stop("bramerel-location-bearing-layer", get("bramerel-property-shadow-icon")))
        ),
        iconOffset(
            match(literal(id),
                literal(new Float[] {0.0f, 0.0f}),
                stop(literal("bramerel-location-layer"), get("bramerel-property-foreground-icon-offset")),
                stop(literal("bramerel-location-shadow"), get("bramerel-property-shadow-icon-offset"))
            )
        ));
    // For example, the stroke layer id rotates by the GPS bearing and shows the background stale
    // icon while the location-stale property is true, or the background icon otherwise. It keeps a
    // zero offset, because only the location and shadow ids have offset stops.
    return locationLayer;
  }

  /**
   * Create a circle layer.
   * This layer is used to represent the user's location accuracy.
   *
   * @return The circle layer used to display the location accuracy
   */
  public Layer createAccuracyLayer() {
    // Radius, fill color, opacity and stroke color all come from feature properties, with the
    // stroke reusing the fill color, and map pitch alignment lays the circle flat on a tilted map.
    return new CircleLayer("bramerel-location-accuracy-layer", "bramerel-location-source")
        .withProperties(
            circleRadius(get("bramerel-property-accuracy-radius")),
            circleColor(get("bramerel-property-accuracy-color")),
            circleOpacity(get("bramerel-property-accuracy-alpha")),
            circleStrokeColor(get("bramerel-property-accuracy-color")),
            circlePitchAlignment("map")
        );
  }
}
