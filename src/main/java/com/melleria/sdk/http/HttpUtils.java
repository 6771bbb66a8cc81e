package com.melleria.sdk.http;

/**
 * Starts a request builder for each kind of request the default client sends.
 */
public class HttpUtils {

    public static Request.Builder get() {
        return new Request.Builder(Request.GET);
    }

    public static Request.Builder post() {
        return new Request.Builder(Request.POST);
    }

    public static Request.Builder postJson() {
        return new Request.Builder(Request.POST_JSON);
    }

    public static Request.Builder download() {
        return new Request.Builder(Request.DOWNLOAD);
    }

    public static Request.Builder upload() {
        return new Request.Builder(Request.UPLOAD);
    }
}
