// Stand-in for the Mapbox Maps SDK v9: what the stand-in's layers that draw a source's features
// (symbol, line, fill, circle) share: the source, its source layer and the filter.
package com.mapbox.mapboxsdk.style.layers;

import com.mapbox.mapboxsdk.style.expressions.Expression;

public abstract class FeatureLayer extends Layer {
    private final String sourceId;
    private String sourceLayer;
    private Expression filter;

    FeatureLayer(String layerId, String sourceId) {
        super(layerId);
        this.sourceId = sourceId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getSourceLayer() {
        return sourceLayer;
    }

    public void setSourceLayer(String sourceLayer) {
        this.sourceLayer = sourceLayer;
    }

    public Expression getFilter() {
        return filter;
    }

    public void setFilter(Expression filter) {
        this.filter = filter;
    }
}
