/*
 * Adds a category to the bound search option. Each inherited setter is overridden with the same
 * assignment but a PoiBoundSearchOption return type, so a fluent chain can call category at any
 * point.
 */
package com.bramerel.map.mapxusmap.api.services.model;

import com.bramerel.map.mapxusmap.api.map.model.LatLngBounds;

public class PoiBoundSearchOption extends BoundSearchOption {


    /**
     * Null until category is called.
     */
    public String mCategory;

    public PoiBoundSearchOption() {

    }

    public PoiBoundSearchOption pageNum(int page) {
        this.mPageNum = page;
        return this;
    }

    public PoiBoundSearchOption pageCapacity(int pageCapacity) {
        this.mPageCapacity = pageCapacity;
        return this;
    }

    public PoiBoundSearchOption keyword(String keyword) {
        this.mKeyword = keyword;
        return this;
    }

    public PoiBoundSearchOption bound(LatLngBounds bound) {
        this.mBound = bound;
        return this;
    }

    public PoiBoundSearchOption category(String category){
        mCategory = category;
        return this;
    }
}
