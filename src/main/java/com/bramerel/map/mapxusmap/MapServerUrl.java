package com.bramerel.map.mapxusmap;

import android.content.Context;

/**
 * The map server's base address, built from the string resources, and the one server setting:
 * when the system property "server.base" is set, scheme://host[:port]/path becomes
 * ${server.base}/host/path (as the app does for its own servers).
 */
public final class MapServerUrl {

    public static final String PROPERTY = "server.base";

    private MapServerUrl() {
    }

    public static String baseUrl(Context context) {
        return rewrite(context.getString(R.string.digtal_map_base_url_prefix)
                + context.getString(R.string.digtal_map_base_url_suffix));
    }

    public static String rewrite(String address) {
        String base = System.getProperty(PROPERTY);
        if (base == null || base.isEmpty()) {
            return address;
        }
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("^[a-zA-Z][a-zA-Z0-9+.-]*://([^/:?#]+)(:[0-9]+)?(.*)$").matcher(address);
        if (!m.matches()) {
            return address;
        }
        String rest = m.group(3);
        return base.replaceAll("/+$", "") + "/" + m.group(1) + (rest.startsWith("/") ? rest : "/" + rest);
    }
}
