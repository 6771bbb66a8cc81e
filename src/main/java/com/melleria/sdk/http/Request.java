package com.melleria.sdk.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request kinds: GET sends params as the query string, POST as a form, POST_JSON sends the json()
 * body or else params as JSON, DOWNLOAD is a GET whose 200 body is written to fileSavePath, and
 * UPLOAD is a multipart POST of params and the file at uploadFilePath.
 */
public final class Request {
    static final int GET = 0;
    static final int POST = 1;
    static final int POST_JSON = 2;
    static final int DOWNLOAD = 3;
    static final int UPLOAD = 4;

    private Request() {
    }

    public static class Builder {
        final int type;
        String url;
        String json;
        String fileSavePath;
        String uploadFilePath;
        String uploadFileName;
        final Map<String, Object> params = new LinkedHashMap<>();
        final Map<String, String> headers = new LinkedHashMap<>();
        LTThread callbackThread = LTThread.MAIN;
        int connectTimeOut;
        int readTimeOut;

        Builder(int type) {
            this.type = type;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public String getUrl() {
            return url;
        }

        public Builder params(Map<String, ?> params) {
            if (params != null) {
                this.params.putAll(params);
            }
            return this;
        }

        public Map<String, Object> getParams() {
            return params;
        }

        public Builder json(String json) {
            this.json = json;
            return this;
        }

        public Builder headers(Map<String, String> headers) {
            this.headers.putAll(headers);
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Builder callbackThread(LTThread thread) {
            this.callbackThread = thread;
            return this;
        }

        /**
         * @param ms 0 or less uses the client's default
         */
        public Builder connectTimeOut(int ms) {
            this.connectTimeOut = ms;
            return this;
        }

        /**
         * @param ms 0 or less uses the client's default
         */
        public Builder readTimeOut(int ms) {
            this.readTimeOut = ms;
            return this;
        }

        public Builder fileSavePath(String path) {
            this.fileSavePath = path;
            return this;
        }

        public Builder uploadFilePath(String path) {
            this.uploadFilePath = path;
            return this;
        }

        public Builder uploadFileName(String name) {
            this.uploadFileName = name;
            return this;
        }

        public void enqueue(Callback callback) {
            HttpClient.getDefault().enqueue(this, callback);
        }
    }
}
