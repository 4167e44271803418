package com.bramerel.map.mapxusmap;

/**
 * Feature fields that hold a label per language, in the order a label falls back through them.
 */
public final class LanguageFieldNames {

    private LanguageFieldNames() {
    }

    public static final String[] EN = {"name:en", "name"};
    public static final String[] ZH_HANS = {"name:zh-Hans", "name:zh-Hant", "name"};
    public static final String[] ZH_HANT = {"name:zh-Hant", "name:zh-Hans", "name"};
    public static final String[] JA = {"name:ja", "name:en", "name"};
    public static final String[] KO = {"name:ko", "name:en", "name"};
    public static final String[] DEFAULT = {"name"};
}
