/*
 * Encrypts the guest credentials sent as the login "key" field: AES as AesUtil, with the given key
 * (16, 24 or 32 bytes).
 */
package com.melleria.sdk.utils;

import com.melleria.base.utils.AesUtil;

public class CookieUtil {

    /**
     * Returns null when encryption fails, e.g. when the key is not set.
     */
    public static String encryptMsg(String msg, String key) {
        return AesUtil.aesEncrypt(msg, key);
    }
}
