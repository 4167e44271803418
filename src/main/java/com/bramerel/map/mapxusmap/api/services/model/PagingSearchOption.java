package com.bramerel.map.mapxusmap.api.services.model;

/**
 * Paging shared by the searches: the page number counts from 1, the capacity is the page size.
 */
public class PagingSearchOption {

    public int mPageNum = 1;
    public int mPageCapacity = 10;

    public PagingSearchOption pageNum(int page) {
        this.mPageNum = page;
        return this;
    }

    public PagingSearchOption pageCapacity(int pageCapacity) {
        this.mPageCapacity = pageCapacity;
        return this;
    }
}
