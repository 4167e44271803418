/*
 * Puts two text labels over a MapView: the SDK logo text at bottom start and the OpenStreetMap
 * attribution at bottom end. Every position comes from params, which converts dp margins to pixels
 * with the screen density. Margin changes replace the label's layout parameters, so they take
 * effect only once the labels are in the map view.
 */
package com.bramerel.map.mapxusmap;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mapbox.mapboxsdk.maps.MapView;

/**
 * The SDK's logo (bottom start) and the OpenStreetMap attribution (bottom end) over the map, in
 * place of the engine's own.
 */
public class LogoView {

    private static final int DEFAULT_MARGIN_DP = 4;

    private final Context context;
    private final TextView logo;
    private final TextView attribution;

    /**
     * Sizes are in sp, so they follow the user's font scale.
     */
    public LogoView(Context context) {
        this.context = context;
        logo = new TextView(context);
        logo.setText(R.string.map_logo_text);
        logo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        attribution = new TextView(context);
        attribution.setText(R.string.map_osm_attribution);
        attribution.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
    }

    /**
     * Call once; adding the same TextView to a second parent throws.
     */
    public void addToParent(MapView mapView) {
        mapView.addView(logo, params(Gravity.BOTTOM | Gravity.START, DEFAULT_MARGIN_DP));
        mapView.addView(attribution, params(Gravity.BOTTOM | Gravity.END, DEFAULT_MARGIN_DP));
    }

    /**
     * Call after addToParent, since addView there sets new layout parameters and would overwrite a
     * margin set earlier.
     */
    public void setLogoBottomMargin(int dip) {
        logo.setLayoutParams(params(Gravity.BOTTOM | Gravity.START, dip));
    }

    public void setOpenStreetSourceBottomMargins(int dip) {
        attribution.setLayoutParams(params(Gravity.BOTTOM | Gravity.END, dip));
    }

    private FrameLayout.LayoutParams params(int gravity, int bottomDip) {
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, gravity);
        // Example: density 2.0 and 4 dp give 8 px; the cast truncates, so 1.5 × 3 = 4.5 becomes 4
        // px.
        int px = (int) (context.getResources().getDisplayMetrics().density * bottomDip);
        int side = (int) (context.getResources().getDisplayMetrics().density * DEFAULT_MARGIN_DP);
        // Side margins always stay at the 4 dp default; only the bottom margin varies.
        p.setMargins(side, 0, side, px);
        return p;
    }
}
