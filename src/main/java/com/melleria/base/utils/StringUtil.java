package com.melleria.base.utils;

public class StringUtil {

    /**
     * null gives "", any other value its String.valueOf.
     */
    public static String getString(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
