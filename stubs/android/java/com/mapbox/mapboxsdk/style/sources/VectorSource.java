// Stand-in for the Mapbox Maps SDK v9 (com.mapbox.mapboxsdk.style.sources.VectorSource): a tiled source, kept by id and URL
// only (its tiles are never fetched: no rendering here).
package com.mapbox.mapboxsdk.style.sources;

public class VectorSource extends Source {
    private final String uri;

    public VectorSource(String id, String uri) {
        super(id);
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
