package com.bramerel.map.mapxusmap.api.map.model.overlay;

import com.bramerel.map.mapxusmap.api.map.interfaces.overlay.ISymbolMarker;

/**
 * A symbol marker on the map, as the caller sees it.
 */
public class SymbolMarker extends OverlayMarker<ISymbolMarker> {

    public SymbolMarker(ISymbolMarker marker) {
        super(marker);
    }

    public Object getObject() {
        return marker.getObject();
    }
}
