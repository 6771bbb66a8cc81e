/*
 * AES for the bodies the SDK exchanges with its servers: AES/CBC/PKCS5Padding over UTF-8 text,
 * Base64 (no line breaks) on the wire. The key and IV are the aes_key and aes_iv settings of
 * PropertiesUtil (16, 24 or 32 bytes, and 16 bytes); G1 is the sign_key setting.
 */
package com.melleria.base.utils;

import android.util.Base64;

import com.melleria.sdk.log.MLog;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
    private static final String KEY_AES_KEY = "aes_key";
    private static final String KEY_AES_IV = "aes_iv";
    private static final String KEY_SIGN_KEY = "sign_key";

    /**
     * The salt of request signs and the key of CookieUtil.encryptMsg.
     */
    public static String G1() {
        return PropertiesUtil.getPropertiesValue(KEY_SIGN_KEY);
    }

    public static String encrypt(String text) {
        return aesEncrypt(text);
    }

    public static String decrypt(String text) {
        return aesDecrypt(text);
    }

    public static String transStr(String text) {
        return aesEncrypt(text);
    }

    public static String aesEncrypt(String text) {
        return aesEncrypt(text, PropertiesUtil.getPropertiesValue(KEY_AES_KEY));
    }

    /**
     * With the given key and the aes_iv setting; returns null when encryption fails, e.g. when
     * the key is not set.
     */
    public static String aesEncrypt(String text, String key) {
        try {
            byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            MLog.e("aes encrypt failed", e);
            return null;
        }
    }

    /**
     * Returns null when the text is not Base64 of data encrypted with the same key and IV.
     */
    public static String aesDecrypt(String text) {
        try {
            byte[] data = cipher(Cipher.DECRYPT_MODE, PropertiesUtil.getPropertiesValue(KEY_AES_KEY))
                    .doFinal(Base64.decode(text, Base64.DEFAULT));
            return new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            MLog.e("aes decrypt failed", e);
            return null;
        }
    }

    private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
        byte[] iv = PropertiesUtil.getPropertiesValue(KEY_AES_IV).getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
