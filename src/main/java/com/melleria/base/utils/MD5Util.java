/*
 * MD5 of UTF-8 text as 32 lower-case hex digits.
 */
package com.melleria.base.utils;

import com.melleria.sdk.log.MLog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    public static String getMd5(String text) {
        try {
            // Hashing the UTF-8 bytes gives the same digest whatever the device's default charset;
            // an MD5 digest is always 16 bytes.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps the leading zero, so byte 0x0a becomes "0a" and 16 bytes give exactly
                // 32 characters; a negative byte such as -1 prints as "ff".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            MLog.e(e);
            // When MD5 is unavailable the caller gets "" instead of an exception.
            return "";
        }
    }

    /**
     * Gives the same result as getMd5.
     */
    public static String md5Encode32(String text) {
        return getMd5(text);
    }
}
