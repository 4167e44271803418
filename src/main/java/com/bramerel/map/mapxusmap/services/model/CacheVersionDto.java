package com.bramerel.map.mapxusmap.services.model;

/**
 * The map server's cache versions; a new tile version means the ambient tile cache is stale.
 */
public class CacheVersionDto {
    private Version version;

    public Version getVersion() {
        return version;
    }

    public static class Version {
        private int tile;

        public int getTile() {
            return tile;
        }
    }
}
