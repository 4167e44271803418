/*
 * Switches the language of map labels. applyLanguage walks every layer of the current style and
 * sets each SymbolLayer's text field to a coalesce over a list of feature property names, so each
 * label shows the first of those properties its feature has. getLanguageExpressions picks that
 * list from an explicit language code, or from the device locale when none is given. Other layer
 * types are left as they are, and nothing happens while the style is not yet loaded.
 */
package com.bramerel.map.mapxusmap;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LabelLanguageController {

  private MapboxMap mapboxMap;

  public LabelLanguageController(MapboxMap mapboxMap) {
    this.mapboxMap = mapboxMap;
  }

  /**
   * Returns language Expressions
   *
   * @param language language
   * @return language Expressions
   */
  private Expression[] getLanguageExpressions(String language) {
    String[] expressions;

    // A null or empty code falls back to the device locale.
    if ((null == language) || language.isEmpty()) {
      Locale locale = Locale.getDefault();
      String systemLanguage = Locale.getDefault().getLanguage();
      switch (systemLanguage) {
      case "zh":
        // Example: a zh locale with country CN gives ZH_HANS; zh with TW, HK or no country gives
        // ZH_HANT.
        if (locale.getCountry().equals("CN")) {
          expressions = LanguageFieldNames.ZH_HANS;
        } else {
          expressions = LanguageFieldNames.ZH_HANT;
        }
        break;
      case "ko":
        expressions = LanguageFieldNames.KO;
        break;
      case "en":
        expressions = LanguageFieldNames.EN;
        break;
      case "ja":
        expressions = LanguageFieldNames.JA;
        break;
      default:
        expressions = LanguageFieldNames.DEFAULT;
        break;
      }

      return toExpressions(expressions);
    }

    // Codes match regardless of case. Example: "EN" gives EN, while "zh" without a script, or
    // "fr", falls to DEFAULT, unlike the locale path where zh maps to a Chinese list.
    if (language.equalsIgnoreCase("en")) {
      expressions = LanguageFieldNames.EN;
    } else if (language.equalsIgnoreCase("zh-Hans")) {
      expressions = LanguageFieldNames.ZH_HANS;
    } else if (language.equalsIgnoreCase("zh-Hant")) {
      expressions = LanguageFieldNames.ZH_HANT;
    } else if (language.equalsIgnoreCase("ja")) {
      expressions = LanguageFieldNames.JA;
    } else if (language.equalsIgnoreCase("ko")) {
      expressions = LanguageFieldNames.KO;
    } else {
      expressions = LanguageFieldNames.DEFAULT;
    }

    return toExpressions(expressions);
  }

  /**
   * Changed MapBox default display language
   */
  public void applyLanguage(String language) {
    Style style = mapboxMap.getStyle();
    if (style == null) {
      // Before a style has loaded this call does nothing, so it must be made again once the style
      // is ready.
      return;
    }
    List<Layer> layers = style.getLayers();
    for (Layer layer : layers) {
      if (layer instanceof SymbolLayer) {
        // The expression list is rebuilt for each symbol layer, and every symbol layer gets the
        // same list.
        layer.setProperties(PropertyFactory.textField(Expression.coalesce(getLanguageExpressions(language))));
      }
    }
  }

  private Expression[] toExpressions(String[] strings) {
    List<Expression> expressions = new ArrayList<Expression>();
    for (String s : strings) {
      // Expression.get reads the feature property with this name; coalesce takes the first one
      // that is not null, so array order sets the fallback order.
      expressions.add(Expression.get(s));
    }
    return expressions.toArray(new Expression[0]);
  }
}
