/*
 * Each enqueued request becomes a RealCall run on a cached thread pool. The call builds the URL,
 * connects through the current proxy, applies timeouts and headers, and writes any body. It then
 * reads the status and body into a Response and delivers it on the pool thread or posted to the
 * main thread. In-flight calls are tracked so cancelAll can reach them, and proxy and timeouts are
 * read when a call runs.
 */
package com.melleria.sdk.http;

import android.os.Handler;
import android.os.Looper;

import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.http.util.ObjectUtils;
import com.melleria.sdk.log.MLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests over HttpURLConnection on a background pool. Holds the default timeouts, the
 * proxy and the public headers sent with every request.
 */
public class HttpClient {
    private static final HttpClient DEFAULT = new HttpClient();

    /**
     * A cached pool starts a new thread whenever none is idle, so the number of concurrent calls
     * is not limited.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds only unfinished calls; run removes each before delivering its outcome.
     */
    private final Set<RealCall> mCalls = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private final Map<String, String> mHeaders = new ConcurrentHashMap<>();
    private volatile int mConnectTimeOut = 10 * 1000;
    private volatile int mReadTimeOut = 10 * 1000;
    private volatile Proxy mProxy = Proxy.NO_PROXY;

    public static HttpClient getDefault() {
        return DEFAULT;
    }

    public void setConnectTimeOut(int ms) {
        mConnectTimeOut = ms;
    }

    public void setReadTimeOut(int ms) {
        mReadTimeOut = ms;
    }

    /**
     * @param address an HTTP proxy as "host:port"
     */
    public void setProxyAddress(String address) {
        // The last colon splits host from port, so host:8888 gives host and 8888. Without a colon,
        // substring throws, and a non-numeric port throws NumberFormatException. The host is left
        // unresolved.
        int i = address.lastIndexOf(':');
        mProxy = new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(address.substring(0, i).trim(),
                Integer.parseInt(address.substring(i + 1).trim())));
    }

    /**
     * Sets a header sent with every request; a null value removes it.
     */
    public void addHeader(String name, String value) {
        if (value == null) {
            mHeaders.remove(name);
        } else {
            mHeaders.put(name, value);
        }
    }

    public void cancelAll() {
        for (RealCall call : mCalls) {
            call.cancel();
        }
    }

    void enqueue(Request.Builder builder, Callback callback) {
        RealCall call = new RealCall(builder, builder.url, callback);
        mCalls.add(call);
        mExecutor.execute(call);
    }

    private static String encode(Map<String, Object> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            // A null value is sent as the text null, via String.valueOf.
            sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        return sb.toString();
    }

    private class RealCall implements Call, Runnable {
        private final Request.Builder builder;
        private final String url;
        private final Callback callback;
        private volatile boolean canceled;
        private volatile HttpURLConnection conn;

        RealCall(Request.Builder builder, String url, Callback callback) {
            this.builder = builder;
            this.url = url;
            this.callback = callback;
        }

        @Override
        public void cancel() {
            // With the flag set, a call not yet connected stops at its next check; disconnecting a
            // live connection makes a blocked read or write fail with an IOException.
            canceled = true;
            HttpURLConnection c = conn;
            if (c != null) {
                c.disconnect();
            }
        }

        @Override
        public void run() {
            Response response;
            try {
                response = execute();
            } catch (Throwable e) {
                MLog.e("http request failed: " + url, e);
                // Any thrown failure, cancellation included, is logged and delivered as onFailure;
                // a non-200 status is not one.
                deliver(() -> callback.onFailure(this, e));
                return;
            } finally {
                mCalls.remove(this);
            }
            deliver(() -> callback.onResponse(this, response));
        }

        private void deliver(Runnable r) {
            // Any thread choice other than BACKGROUND posts to the main thread, and progress
            // reports go the same way.
            if (builder.callbackThread == LTThread.BACKGROUND) {
                r.run();
            } else {
                mMainHandler.post(r);
            }
        }

        private Response execute() throws IOException {
            if (canceled) {
                throw new IOException("Canceled");
            }
            String target = url;
            boolean isGet = builder.type == Request.GET || builder.type == Request.DOWNLOAD;
            // For GET and DOWNLOAD, params go in the query string, joined with & when the URL
            // already has a query: a URL ending in ?x=1 with param y=2 ends in ?x=1&y=2.
            if (isGet && !builder.params.isEmpty()) {
                target += (target.contains("?") ? "&" : "?") + encode(builder.params);
            }
            HttpURLConnection c = (HttpURLConnection) new URL(target).openConnection(mProxy);
            // Storing the connection before the second check lets a cancel from another thread
            // disconnect it from here on.
            conn = c;
            if (canceled) {
                throw new IOException("Canceled");
            }
            try {
                // A per-request timeout above zero wins; zero or a negative value falls back to
                // the client default.
                c.setConnectTimeout(builder.connectTimeOut > 0 ? builder.connectTimeOut : mConnectTimeOut);
                c.setReadTimeout(builder.readTimeOut > 0 ? builder.readTimeOut : mReadTimeOut);
                // Public headers are set first and the request's own headers after them, so a
                // request header of the same name replaces a public one, Content-Type included.
                for (Map.Entry<String, String> h : mHeaders.entrySet()) {
                    c.setRequestProperty(h.getKey(), h.getValue());
                }
                if (!isGet) {
                    c.setRequestMethod("POST");
                    c.setDoOutput(true);
                    writeBody(c);
                } else {
                    addHeaders(c, null);
                }
                int code = c.getResponseCode();
                // Only a 200 download is streamed to the file; any other status is read as an
                // ordinary response body.
                if (code == HttpURLConnection.HTTP_OK && builder.type == Request.DOWNLOAD) {
                    save(c.getInputStream(), c.getContentLength());
                    return new Response(code, new byte[0], builder.fileSavePath, null);
                }
                // From 400 up, the body comes from the error stream, which can be null, giving an
                // empty body through copy.
                InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                copy(in, body, -1, null);
                // A non-200 status still yields a Response, with an IOException in its last slot,
                // and it reaches onResponse.
                return new Response(code, body.toByteArray(), builder.fileSavePath,
                        code == HttpURLConnection.HTTP_OK ? null : new IOException("HTTP " + code + " " + c.getResponseMessage()));
            } finally {
                c.disconnect();
            }
        }

        private void addHeaders(HttpURLConnection c, String contentType) {
            if (contentType != null) {
                c.setRequestProperty("Content-Type", contentType);
            }
            for (Map.Entry<String, String> h : builder.headers.entrySet()) {
                c.setRequestProperty(h.getKey(), h.getValue());
            }
        }

        private void writeBody(HttpURLConnection c) throws IOException {
            if (builder.type == Request.UPLOAD) {
                String boundary = UUID.randomUUID().toString();
                // A random UUID boundary is unlikely to appear in the params or in the file's
                // bytes.
                addHeaders(c, "multipart/form-data; boundary=" + boundary);
                OutputStream out = c.getOutputStream();
                try {
                    StringBuilder sb = new StringBuilder();
                    // Each param becomes a text part; the file follows as the part named file, and
                    // the closing boundary ends with two dashes.
                    for (Map.Entry<String, Object> e : builder.params.entrySet()) {
                        sb.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
                                .append(e.getKey()).append("\"\r\n\r\n").append(e.getValue()).append("\r\n");
                    }
                    sb.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"")
                            .append(builder.uploadFileName).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                    out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
                    copy(new FileInputStream(builder.uploadFilePath), out, -1, null);
                    out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
                } finally {
                    ObjectUtils.closeQuietly(out);
                }
                return;
            }
            String body;
            if (builder.type == Request.POST_JSON) {
                addHeaders(c, "application/json; charset=utf-8");
                // A ready JSON string on the builder wins over the params, which Gson serialises
                // otherwise.
                body = builder.json != null ? builder.json : GsonUtils.toJson(builder.params);
            } else {
                // Any other non-GET type besides UPLOAD and POST_JSON is sent form-encoded.
                addHeaders(c, "application/x-www-form-urlencoded");
                body = encode(builder.params);
            }
            OutputStream out = c.getOutputStream();
            try {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            } finally {
                ObjectUtils.closeQuietly(out);
            }
        }

        private void save(InputStream in, long total) throws IOException {
            File file = new File(builder.fileSavePath);
            FileOutputStream out = new FileOutputStream(file);
            try {
                copy(in, out, total, callback instanceof DownloadCallback ? (DownloadCallback) callback : null);
            } finally {
                ObjectUtils.closeQuietly(out);
            }
        }

        /**
         * Copies and closes in, telling progress (when given) each time the percentage changes;
         * total is -1 when the length is unknown.
         */
        private void copy(InputStream in, OutputStream out, long total, DownloadCallback progress) throws IOException {
            if (in == null) {
                return;
            }
            try {
                byte[] buf = new byte[8192];
                long current = 0;
                int last = -1;
                for (int n; (n = in.read(buf)) != -1; ) {
                    if (canceled) {
                        throw new IOException("Canceled");
                    }
                    out.write(buf, 0, n);
                    current += n;
                    // With total 200000, after the first 8192-byte chunk, percent is 819200 /
                    // 200000 = 4. An unknown length (-1) or zero keeps it at 0.
                    int percent = total > 0 ? (int) (current * 100 / total) : 0;
                    // Reporting only on a change gives at most one report per percent, not one per
                    // chunk.
                    if (progress != null && percent != last) {
                        last = percent;
                        // current keeps changing, so the posted lambda gets its own final copy.
                        final long done = current;
                        deliver(() -> progress.onProgress(percent, total, done, false));
                    }
                }
                if (progress != null) {
                    final long done = current;
                    // The final report always says 100 and done, even when the length was unknown.
                    deliver(() -> progress.onProgress(100, total, done, true));
                }
            } finally {
                ObjectUtils.closeQuietly(in);
            }
        }
    }
}
