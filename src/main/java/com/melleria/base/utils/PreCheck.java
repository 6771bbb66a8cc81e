/*
 * Blank checks on text: blank means null, empty or only whitespace; isAnyBlankOrNull also counts
 * the text "null", as String.valueOf gives for a missing value.
 */
package com.melleria.base.utils;

public class PreCheck {

    public static boolean isAnyBlank(CharSequence... values) {
        if (values == null || values.length == 0) {
            return true;
        }
        for (CharSequence value : values) {
            if (value == null || value.toString().trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAnyBlankOrNull(CharSequence... values) {
        if (isAnyBlank(values)) {
            return true;
        }
        for (CharSequence value : values) {
            if ("null".equals(value.toString().trim())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNoneBlank(CharSequence... values) {
        return !isAnyBlank(values);
    }
}
