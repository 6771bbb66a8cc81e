/*
 * Encrypts the guest credentials sent as the login "key" field: AES/CBC/PKCS5Padding over UTF-8
 * text with the given key (16, 24 or 32 bytes) and the aes_iv setting, Base64 without line breaks.
 */
package com.melleria.sdk.utils;

import android.util.Base64;

import com.melleria.base.utils.PropertiesUtil;
import com.melleria.sdk.log.MLog;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CookieUtil {

    /**
     * Returns null when encryption fails, e.g. when the key is not set.
     */
    public static String encryptMsg(String msg, String key) {
        try {
            byte[] iv = PropertiesUtil.getPropertiesValue("aes_iv").getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv));
            return Base64.encodeToString(cipher.doFinal(msg.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            MLog.e("encryptMsg failed", e);
            return null;
        }
    }
}
