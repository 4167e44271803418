package com.bramerel.positioning.positioning;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The one server setting, as the app applies it: when the system property "server.base" is set,
 * scheme://host[:port]/path becomes ${server.base}/host/path (tests and the start command point it
 * at the replacement server). Unset, an address stays as the resources name it.
 */
public final class ServerAddress {

    public static final String PROPERTY = "server.base";

    private static final Pattern ADDRESS = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://([^/:?#]+)(:[0-9]+)?(.*)$");

    private ServerAddress() {
    }

    public static String url(String address) {
        String base = System.getProperty(PROPERTY);
        Matcher m = ADDRESS.matcher(address);
        if (base == null || !m.matches()) {
            return address;
        }
        base = base.replaceAll("/+$", "");
        String rest = m.group(3);
        return base + "/" + m.group(1) + (rest.startsWith("/") ? rest : "/" + rest);
    }
}
