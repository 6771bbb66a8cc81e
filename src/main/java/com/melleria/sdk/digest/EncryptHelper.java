package com.melleria.sdk.digest;

import com.melleria.base.utils.AesUtil;

public class EncryptHelper {

    /**
     * Decrypts a config file as the config server serves it (AesUtil's scheme and key); null when
     * it does not decrypt.
     */
    public static String EAesDecodeNative(String content) {
        return AesUtil.decrypt(content);
    }
}
