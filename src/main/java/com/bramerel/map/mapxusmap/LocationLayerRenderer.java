package com.bramerel.map.mapxusmap;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.utils.ColorUtils;
import com.bramerel.map.mapxusmap.api.map.BramerelMapContext;
import com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders the user location on the map through a GeoJSON source and symbol layers.
 */
public final class LocationLayerRenderer implements BaseLatLngAnimator.AnimationCallback {

  /**
   * Ids of layers that were actually added, which happens only while a style exists. showLayers
   * and updateIconSizes iterate only these.
   */
  private final MapboxMap mapboxMap;
  private final List<String> layerIds = new ArrayList<>();
  private final LocationLayerFactory layerFactory;
  private final IconBitmapFactory iconFactory;

  private Feature locationFeature;
  private GeoJsonSource locationSource;
  // true while the location layers are kept invisible
  private boolean enabled = true;
  private int renderMode;
  private LocationState locationState;

  public LocationLayerRenderer(MapboxMap mapboxMap, LocationLayerFactory layerFactory,
                                                  LocationFeatureFactory featureFactory,
                                                  IconBitmapFactory iconFactory,
                                                  LocationState locationState) {
    this.mapboxMap = mapboxMap;
    this.layerFactory = layerFactory;
    this.iconFactory = iconFactory;
    // Runs before bindState, because addLocationSource and the property setters read
    // locationFeature.
    locationFeature = featureFactory.fallbackFeature(locationFeature, locationState);
    // During bindState enabled is still true, so it ends in showLayers. The setRenderMode(18) that
    // follows only stores the mode and returns early.
    bindState(locationState);
    setRenderMode(18);
  }

  private void addLocationSource() {
    // The source object is kept even without a style, but it is added to the map only when a style
    // is present.
    locationSource = layerFactory.createSource(locationFeature);
    Style style = mapboxMap.getStyle();
    if (style != null) {
      style.addSource(locationSource);
    }
  }

  private void updateLocationSource() {
    Style style = mapboxMap.getStyle();
    if (style != null) {
      // Changes reach the map only while a source with this id is in the current style. Otherwise
      // they stay in locationFeature until a later update.
      GeoJsonSource mapboxSource = style.getSourceAs("bramerel-location-source");
      if (mapboxSource != null) {
        locationSource.setGeoJson(locationFeature);
      }
    }
  }

  private void addShadowIcon(LocationState locationState) {
    Style style = mapboxMap.getStyle();
    if (style != null) {
      Bitmap shadowBitmap = iconFactory.getUserLocationBitmap(locationState);
      style.addImage("bramerel-location-shadow-icon", shadowBitmap);
    }
  }

  /**
   * Adds the icons of the given state and applies its accuracy, icon size and icon properties.
   */
  public void updateState(LocationState locationState) {
    this.locationState = locationState;

    // The shadow icon is registered only for a positive elevation.
    if (locationState.elevation() > 0) {
      addShadowIcon(locationState);
    }
    addForegroundIcons(locationState);
    addStrokeIcons(locationState);
    addBearingIcon(locationState);
    updateAccuracyCircle(locationState.accuracyAlpha(), locationState.accuracyColor());

    updateIconSizes(locationState);
    updateIconProperties(locationState);
  }

  /**
   * Creates the location source and layers and applies the given state.
   *
   * <p>The location layers are added below the layer named by the state.
   */
  public void bindState(LocationState locationState) {
    // Initialize GeoJSON source and add it to map
    addLocationSource();

    // Add the layers below the configured layer
    updateLayerOrder(locationState.layerBelow());
    // Add the icons and apply the properties
    updateState(locationState);

    if (enabled) {
      showLayers();
    } else {
      hideLayers();
    }
  }

  /**
   * Sets the flag and makes every added location layer invisible.
   */
  public void showLayers() {
    enabled = true;
    for (String layerId : layerIds) {
      setLayerVisible(layerId, false);
    }
  }

  /**
   * @return the flag set by {@link #showLayers()} and cleared by {@link #hideLayers()}
   */
  public boolean isVisible() {
    return enabled;
  }

  /**
   * Clears the flag and reapplies the current render mode, which makes the layers visible.
   */
  public void hideLayers() {
    enabled = false;
    setRenderMode(renderMode);
  }

  /**
   * Sets the GPS bearing property unless the render mode is 8.
   *
   * @param bearing the current gps bearing
   */
  public void updateGpsBearing(float bearing) {
    if (renderMode != 8) {
      setNumberProperty("bramerel-property-gps-bearing", bearing);
    }
  }

  private void updateIconSizes(LocationState locationState) {
    for (String layerId : layerIds) {
      Style style = mapboxMap.getStyle();
      if (style != null) {
        Layer iconLayer = style.getLayer(layerId);
        if (iconLayer instanceof SymbolLayer) {
          // Icon size is interpolated linearly between the two zoom stops and clamped to the end
          // values outside them. Example: stops (2, 0.6) and (22, 1.0) → 0.8 at zoom 12.
          Expression zoomExpression =
            Expression.interpolate(Expression.linear(), Expression.zoom(),
              Expression.stop(locationState.minZoom(),
                locationState.minZoomIconScale()),
              Expression.stop(locationState.maxZoom(),
                locationState.maxZoomIconScale()));
          iconLayer.setProperties(PropertyFactory.iconSize(zoomExpression));
        }
      }
    }
  }

  private void updateAccuracyRadius(float accuracy) {
    // The accuracy radius is written only in render modes 4 and 18.
    if (renderMode == 4 || renderMode == 18) {
      int accuracyPixel = MapUtils.pxToDp(BramerelMapContext.getContext(), accuracy);
      locationFeature.addNumberProperty("bramerel-property-accuracy-radius", accuracyPixel);
      updateLocationSource();
    }
  }

  private void addBearingIcon(LocationState locationState) {
    Bitmap bearingBitmap = iconFactory.getIconBitmap(locationState.bearingDrawable(), locationState.bearingTintColor());
    Style style = mapboxMap.getStyle();
    if (style != null) {
      style.addImage("bramerel-location-bearing-icon", bearingBitmap);
    }
  }

  private void updateIconProperties(LocationState locationState) {
    // In mode 8 the foreground name comes from gpsName. Any null name falls back to the image ids
    // registered by the add*Icon methods.
    String foreground = firstNonNull(renderMode == 8
      ? locationState.gpsName() : locationState.foregroundName(), "bramerel-location-icon");
    String foregroundStale = firstNonNull(locationState.foregroundStaleName(), "bramerel-location-stale-icon");
    String background = firstNonNull(locationState.backgroundName(), "bramerel-location-stroke-icon");
    String backgroundStale = firstNonNull(locationState.backgroundStaleName(),
      "bramerel-location-background-stale-icon");
    String bearingShadow = firstNonNull(locationState.bearingName(), "bramerel-location-bearing-icon");
    locationFeature.addStringProperty("bramerel-property-foreground-icon", foreground);
    locationFeature.addStringProperty("bramerel-property-background-icon", background);
    locationFeature.addStringProperty("bramerel-property-foreground-stale-icon", foregroundStale);
    locationFeature.addStringProperty("bramerel-property-background-stale-icon", backgroundStale);
    locationFeature.addStringProperty("bramerel-property-shadow-icon", bearingShadow);
    updateLocationSource();
  }

  private void addForegroundIcons(LocationState locationState) {
    Bitmap fullBitmap = iconFactory.getIconBitmap(locationState.foregroundDrawable(), locationState.foregroundTintColor());
    Bitmap staleBitmap = iconFactory.getIconBitmap(locationState.foregroundDrawableStale(), locationState.foregroundStaleTintColor());

    // Mode 8 draws both the normal and the stale foreground from the GPS drawable, keeping their
    // separate tints.
    if (renderMode == 8) {
      fullBitmap = iconFactory.getIconBitmap(locationState.gpsDrawable(), locationState.foregroundTintColor());
      staleBitmap = iconFactory.getIconBitmap(locationState.gpsDrawable(), locationState.foregroundStaleTintColor());
    }

    Style style = mapboxMap.getStyle();
    if (style != null) {
      style.addImage("bramerel-location-icon", fullBitmap);
      style.addImage("bramerel-location-stale-icon", staleBitmap);
    }
  }

  private void addStrokeIcons(LocationState locationState) {
    Bitmap strokeBitmap = iconFactory.getIconBitmap(locationState.backgroundDrawable(), locationState.backgroundTintColor());
    Bitmap strokeStaleBitmap = iconFactory.getIconBitmap(locationState.backgroundDrawableStale(), locationState.backgroundStaleTintColor());
    Style style = mapboxMap.getStyle();
    if (style != null) {
      style.addImage("bramerel-location-stroke-icon", strokeBitmap);
      style.addImage("bramerel-location-background-stale-icon", strokeStaleBitmap);
    }
  }

  public int getRenderMode() {
    return renderMode;
  }

  @Override
  public void onTiltChanged(float tilt) {
    updateAccuracyRadius(tilt);
  }

  /**
   * Stores the render mode and, unless the layers are kept invisible, sets the foreground icons,
   * the visibility of each location layer and the icon properties for that mode.
   */
  public void setRenderMode(int renderMode) {
    this.renderMode = renderMode;
    // The mode is still stored, so hideLayers can reapply it after clearing the flag.
    if (enabled) {
      return;
    }
    boolean stale = locationFeature
      .getBooleanProperty("bramerel-property-location-stale");
    // Mode 4 shows the bearing layer. Mode 18 matches it without the bearing layer. Mode 8 hides
    // the shadow, accuracy and bearing layers. Other modes change no visibility but still refresh
    // the icon properties.
    switch (renderMode) {
      case 4:
        addForegroundIcons(locationState);
        setLayerVisible("bramerel-location-shadow", true);
        setLayerVisible("bramerel-location-layer", true);
        setLayerVisible("bramerel-location-stroke-layer", true);
        setLayerVisible("bramerel-location-accuracy-layer", !stale);
        setLayerVisible("bramerel-location-bearing-layer", true);
        break;
      case 8:
        addForegroundIcons(locationState);
        setLayerVisible("bramerel-location-shadow", false);
        setLayerVisible("bramerel-location-layer", true);
        setLayerVisible("bramerel-location-stroke-layer", true);
        setLayerVisible("bramerel-location-accuracy-layer", false);
        setLayerVisible("bramerel-location-bearing-layer", false);
        break;
      case 18:
        addForegroundIcons(locationState);
        setLayerVisible("bramerel-location-shadow", true);
        setLayerVisible("bramerel-location-layer", true);
        setLayerVisible("bramerel-location-stroke-layer", true);
        setLayerVisible("bramerel-location-accuracy-layer", !stale);
        setLayerVisible("bramerel-location-bearing-layer", false);
        break;
      default:
        break;
    }
    updateIconProperties(locationState);
  }

  /**
   * Sets the GPS bearing property while the render mode is 8.
   */
  @Override
  public void onZoomChanged(float value) {
    if (renderMode == 8) {
      setNumberProperty("bramerel-property-gps-bearing", value);
    }
  }

  public void updateIconOffsets(double offset) {
    JsonArray offsetArray = new JsonArray();
    offsetArray.add(0f);
    // The foreground moves by -5% of offset and the shadow by +5%. Example: offset 20 → [0, -1]
    // and [0, 1].
    offsetArray.add((float) (-0.05 * offset));
    locationFeature.addProperty("bramerel-property-foreground-icon-offset", offsetArray);

    JsonArray bearingOffsetArray = new JsonArray();
    bearingOffsetArray.add(0f);
    bearingOffsetArray.add((float) (offset * 0.05));
    locationFeature.addProperty("bramerel-property-shadow-icon-offset", bearingOffsetArray);
    updateLocationSource();
  }

  private void setLayerVisible(String layerId, boolean visible) {
    Style style = mapboxMap.getStyle();
    if (style != null) {
      Layer mapboxLayer = style.getLayer(layerId);
      if (mapboxLayer != null) {
        String visibleString = visible ? Property.VISIBLE : Property.NONE;
        // setProperties is skipped when the layer already has the wanted visibility.
        if (!mapboxLayer.getVisibility().value.equals(visibleString)) {
          mapboxLayer.setProperties(PropertyFactory.visibility(visible ? Property.VISIBLE : Property.NONE));
        }
      }
    }
  }

  /**
   * Each layer is inserted directly below the previous one. The accuracy layer then goes directly
   * below the stroke layer. Top to bottom: bearing, location, stroke, accuracy, shadow.
   */
  private void updateLayerOrder(String idBelowLayer) {
    insertLayerBelow("bramerel-location-bearing-layer", idBelowLayer);
    insertLayerBelow("bramerel-location-layer", "bramerel-location-bearing-layer");
    insertLayerBelow("bramerel-location-stroke-layer", "bramerel-location-layer");
    insertLayerBelow("bramerel-location-shadow", "bramerel-location-stroke-layer");
    addAccuracyLayer();
  }

  private void insertLayerBelow(String layerIdToInsert, String idBelowLayer) {
    addLayerBelow(layerFactory.createLocationLayer(layerIdToInsert), idBelowLayer);
  }

  private void addAccuracyLayer() {
    addLayerBelow(layerFactory.createAccuracyLayer(), "bramerel-location-stroke-layer");
  }

  private void addLayerBelow(Layer layerToInsert, String idBelowLayer) {
    Style style = mapboxMap.getStyle();
    if (style != null) {
      style.addLayerBelow(layerToInsert, idBelowLayer);
      // Ids are recorded only after a successful add, so later loops never see a layer that was
      // never inserted.
      layerIds.add(layerToInsert.getId());
    }
  }

  private String firstNonNull(String originalValue, String defaultValue) {
    return originalValue != null ? originalValue : defaultValue;
  }

  /**
   * Helper method for assigning property values to the locationFeature. Also implements the
   * updateLocation in order to apply the property onto the source.
   * <p>
   * The new property's value is derived from a float value.
   *
   * @param key   the property name to be assigned
   * @param value the new property's value
   */
  private void setNumberProperty(String key, float value) {
    locationFeature.addNumberProperty(key, value);
    updateLocationSource();
  }

  /**
   * Updates the location coordinates of the {@link Feature} used by GeoJSON source.
   *
   * @param location the new location coordinates for the Feature to be set
   */
  private void updateFeature(Point location, String floor, String buildingId) {
    JsonObject properties = locationFeature.properties();
    if (properties != null) {
      // A missing floor or building becomes an empty string. Example: building "B1" with floor
      // "L2" gives "B1-L2", and with a null floor gives "B1-".
      properties.addProperty("bramerel-property-location-floor", floor != null ? floor : "");
      properties.addProperty("bramerel-property-location-building", buildingId != null ? buildingId : "");
      properties.addProperty("bramerel-property-location-building-floor", (buildingId != null ? buildingId : "") + "-" + (floor != null ? floor : ""));
      // A new Feature is built around the same properties object. When properties are null, the
      // position update is dropped.
      locationFeature = Feature.fromGeometry(location, properties);
      updateLocationSource();
    }
  }

  private void updateAccuracyCircle(float alpha, int color) {
    locationFeature.addNumberProperty("bramerel-property-accuracy-alpha", alpha);
    locationFeature.addStringProperty("bramerel-property-accuracy-color",
      ColorUtils.colorToRgbaString(color));
    updateLocationSource();
  }

  /**
   * Puts the stale flag into the feature properties when the state enables stale handling.
   * <p>
   * Outside render mode 8 the accuracy layer is shown only while the location is not stale.
   *
   * @param isStale true if location is stale, false if not
   */
  public void setStale(boolean isStale) {
    // With stale handling off, the stale flag is never written into the feature.
    if (!locationState.enableStaleState()) {
      return;
    }
    locationFeature.addBooleanProperty("bramerel-property-location-stale" , isStale);
    updateLocationSource();
    // Mode 8 is skipped because setRenderMode always hides the accuracy layer in that mode.
    if (renderMode != 8 && !enabled) {
      setLayerVisible("bramerel-location-accuracy-layer", !isStale);
    }
  }

  /**
   * Check if a coordinate and the location layout icon intersect if located on a flat plane.
   *
   * @param latLng coordinate to possibly be intersecting with location layout
   * @return a boolean saying whether or not the coordinate is intersecting with the location layer
   */
  public boolean isLocationAt(LatLng latLng) {
    PointF targetCoordinateScreenLocation = mapboxMap.getProjection().toScreenLocation(latLng);
    // Only the stroke, location and bearing layers count as hits. The shadow and accuracy layers
    // do not.
    return !mapboxMap.queryRenderedFeatures(targetCoordinateScreenLocation,
      "bramerel-location-stroke-layer",
      "bramerel-location-layer",
      "bramerel-location-bearing-layer").isEmpty();
  }

  @Override
  public void onLatLngChanged(IndoorLatLng position) {
    com.mapbox.geojson.Point newPosition = Point.fromLngLat(
      position.getLon(),
      position.getLat());
    updateFeature(newPosition, position.getFloor(), position.getBuildingId());
  }

  @Override
  public void onValueChanged(float value) {
    // The compass bearing is written only in mode 4, the only mode that shows the bearing layer.
    if (renderMode == 4) {
      setNumberProperty("bramerel-property-compass-bearing", value);
    }
  }
}
