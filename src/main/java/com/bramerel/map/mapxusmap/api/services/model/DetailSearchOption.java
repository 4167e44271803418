package com.bramerel.map.mapxusmap.api.services.model;

import java.util.List;

/**
 * Look-up by id: a single id wins over the id list.
 */
public class DetailSearchOption {

    public String id;
    public List<String> ids;

    public DetailSearchOption id(String id) {
        this.id = id;
        return this;
    }

    public DetailSearchOption ids(List<String> ids) {
        this.ids = ids;
        return this;
    }
}
