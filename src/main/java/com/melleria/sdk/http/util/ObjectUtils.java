/*
 * Closes a resource and swallows any exception from close(); a null resource is skipped.
 */
package com.melleria.sdk.http.util;

import java.io.Closeable;

public class ObjectUtils {
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
