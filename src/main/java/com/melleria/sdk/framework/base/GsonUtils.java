package com.melleria.sdk.framework.base;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson helpers: fromJson answers null for text that is not valid JSON of the type.
 */
public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static Gson gson() {
        return GSON;
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return fromJson(json, (Type) clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }
}
