/*
 * Turns a JSON object text or a Map into a Map; anything else, or bad JSON, gives null.
 */
package com.melleria.base.utils;

import com.melleria.sdk.framework.base.GsonUtils;

import java.util.Map;

public class MapUtil {
    private static final MapUtil INSTANCE = new MapUtil();

    public static MapUtil getInstance() {
        return INSTANCE;
    }

    public Map<String, Object> getMapParams(Object params) {
        if (params instanceof Map) {
            return (Map<String, Object>) params;
        }
        if (params instanceof String) {
            return GsonUtils.fromJson((String) params, Map.class);
        }
        return null;
    }
}
