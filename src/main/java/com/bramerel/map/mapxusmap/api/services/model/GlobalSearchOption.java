/*
 * Holds the keyword; call keyword() before the inherited pageNum() or pageCapacity(), which return
 * the PagingSearchOption type.
 */
package com.bramerel.map.mapxusmap.api.services.model;

/**
 * Keyword search over all buildings.
 */
public class GlobalSearchOption extends PagingSearchOption {

    public String mKeyword = null;

    public GlobalSearchOption keyword(String keyword) {
        this.mKeyword = keyword;
        return this;
    }
}
