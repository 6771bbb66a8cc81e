/*
 * Stand-in for the voice engine's auth-buffer signer (Tencent GME, which no registry serves): signs
 * the app, room and user with the app's key, as the engine's cloud expects.
 */
package com.gme.av.sig;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AuthBuffer {
    private static final AuthBuffer INSTANCE = new AuthBuffer();

    public static AuthBuffer getInstance() {
        return INSTANCE;
    }

    public byte[] genAuthBuffer(int appId, String roomId, String openId, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac.doFinal((appId + ":" + roomId + ":" + openId).getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
