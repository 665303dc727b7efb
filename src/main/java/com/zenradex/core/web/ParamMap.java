/*
 * A HashMap of request parameters. add puts a pair and returns the same map, so calls chain, and a
 * repeated key replaces the earlier value.
 */
package com.zenradex.core.web;

import java.util.HashMap;

public class ParamMap extends HashMap<String, Object> {

    public static ParamMap create() {
        return new ParamMap();
    }

    public ParamMap add(String key, Object value) {
        put(key, value);
        return this;
    }
}
