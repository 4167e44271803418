/*
 * Holds the paging, keyword and map bound for a bound search. Fluent setters each assign one field
 * and return this.
 */
package com.bramerel.map.mapxusmap.api.services.model;

import com.bramerel.map.mapxusmap.api.map.model.LatLngBounds;

public class BoundSearchOption extends PagingSearchOption {

    /**
     * Keyword and bound stay null until their setters are called.
     */
    public String mKeyword = null;
    public LatLngBounds mBound = null;

    public BoundSearchOption () {

    }

    public BoundSearchOption pageNum(int page) {
        this.mPageNum = page;
        return this;
    }

    public BoundSearchOption pageCapacity(int pageCapacity) {
        this.mPageCapacity = pageCapacity;
        return this;
    }

    public BoundSearchOption keyword(String keyword) {
        this.mKeyword = keyword;
        return this;
    }

    public BoundSearchOption bound(LatLngBounds bound) {
        this.mBound = bound;
        return this;
    }

}
