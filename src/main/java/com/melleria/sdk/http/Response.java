package com.melleria.sdk.http;

import java.nio.charset.StandardCharsets;

/**
 * The status and the whole body, held in memory so that it can be read more than once. A download
 * answered with 200 holds no body; the content is in the file at getFileSavePath().
 */
public class Response {
    private final int code;
    private final byte[] body;
    private final String fileSavePath;
    private final Throwable error;

    Response(int code, byte[] body, String fileSavePath, Throwable error) {
        this.code = code;
        this.body = body;
        this.fileSavePath = fileSavePath;
        this.error = error;
    }

    public int getResponseCode() {
        return code;
    }

    public byte[] bytes() {
        return body;
    }

    public String string() {
        return new String(body, StandardCharsets.UTF_8);
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    /**
     * Null for status 200, otherwise an IOException naming the status.
     */
    public Throwable getError() {
        return error;
    }
}
