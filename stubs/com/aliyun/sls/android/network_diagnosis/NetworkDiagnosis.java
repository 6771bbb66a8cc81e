/*
 * Stand-in for the cloud log service SDK's network diagnosis (com.aliyun.sls.android, not served
 * by any registry here). The probes run from this device on the caller's thread, then answer the
 * callback and upload the result with the extension fields to the diagnosis logstore; while
 * diagnosis is off (no client from SLSAndroid) they do nothing. Response content, as JSON:
 * - ping (InetAddress reachability) and tcpping (TCP connects to the port), 10 tries of 2 s each:
 *   method, host, host_ip, count, loss (lost share, 0 to 1), min, avg, max (ms, over the answered);
 * - mtr: method, host, host_ip, hops (the smallest TTL up to 30 at which the host answers, 0 if
 *   none), time (ms);
 * - http (a GET): method, url, host_ip, code, time (ms);
 * and error instead of the figures it could not get.
 */
package com.aliyun.sls.android.network_diagnosis;

import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerClient;

import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class NetworkDiagnosis implements INetworkDiagnosis {
    private static final NetworkDiagnosis INSTANCE = new NetworkDiagnosis();
    private static final int COUNT = 10;
    private static final int TIMEOUT = 2000;
    private static final int MAX_HOPS = 30;
    private final Map<String, String> mExtensions = Collections.synchronizedMap(new LinkedHashMap<>());
    private volatile LogProducerClient mClient;

    private interface Attempt {
        boolean run(InetAddress ip) throws IOException;
    }

    public static NetworkDiagnosis getInstance() {
        return INSTANCE;
    }

    /** Set by SLSAndroid: the client results are uploaded with; null turns diagnosis off. */
    public void setClient(LogProducerClient client) {
        mClient = client;
    }

    @Override
    public void updateExtensions(Map<String, String> extensions) {
        mExtensions.putAll(extensions);
    }

    @Override
    public void ping(PingRequest request, Callback callback) {
        probe("ping", request.domain, callback, ip -> ip.isReachable(TIMEOUT));
    }

    @Override
    public void tcpPing(TcpPingRequest request, Callback callback) {
        probe("tcpping", request.domain, callback, ip -> {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(ip, request.port), TIMEOUT);
                return true;
            }
        });
    }

    private void probe(String method, String domain, Callback callback, Attempt attempt) {
        if (mClient == null) {
            return;
        }
        Map<String, Object> result = start(method, "host", domain);
        try {
            InetAddress ip = InetAddress.getByName(domain);
            result.put("host_ip", ip.getHostAddress());
            int answered = 0;
            double sum = 0;
            double min = Double.MAX_VALUE;
            double max = 0;
            for (int i = 0; i < COUNT; i++) {
                long begin = System.nanoTime();
                boolean ok;
                try {
                    ok = attempt.run(ip);
                } catch (IOException e) {
                    ok = false;
                }
                double ms = (System.nanoTime() - begin) / 1e6;
                if (ok) {
                    answered++;
                    sum += ms;
                    min = Math.min(min, ms);
                    max = Math.max(max, ms);
                }
            }
            result.put("count", COUNT);
            result.put("loss", (double) (COUNT - answered) / COUNT);
            result.put("min", answered == 0 ? 0 : min);
            result.put("avg", answered == 0 ? 0 : sum / answered);
            result.put("max", max);
        } catch (IOException e) {
            result.put("error", String.valueOf(e));
        }
        finish(result, callback);
    }

    @Override
    public void mtr(MtrRequest request, Callback callback) {
        if (mClient == null) {
            return;
        }
        Map<String, Object> result = start("mtr", "host", request.domain);
        long begin = System.currentTimeMillis();
        try {
            InetAddress ip = InetAddress.getByName(request.domain);
            result.put("host_ip", ip.getHostAddress());
            int hops = 0;
            for (int ttl = 1; ttl <= MAX_HOPS && hops == 0; ttl++) {
                if (ip.isReachable(null, ttl, TIMEOUT)) {
                    hops = ttl;
                }
            }
            result.put("hops", hops);
        } catch (IOException e) {
            result.put("error", String.valueOf(e));
        }
        result.put("time", System.currentTimeMillis() - begin);
        finish(result, callback);
    }

    @Override
    public void http(HttpRequest request, Callback callback) {
        if (mClient == null) {
            return;
        }
        String url = request.domain.trim();
        url = url.contains("://") ? url : "http://" + url;
        url = url.startsWith("ws") ? "http" + url.substring(2) : url;
        Map<String, Object> result = start("http", "url", url);
        long begin = System.currentTimeMillis();
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(TIMEOUT);
            c.setReadTimeout(TIMEOUT);
            result.put("host_ip", InetAddress.getByName(c.getURL().getHost()).getHostAddress());
            result.put("code", c.getResponseCode());
        } catch (IOException e) {
            result.put("error", String.valueOf(e));
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
        result.put("time", System.currentTimeMillis() - begin);
        finish(result, callback);
    }

    private static Map<String, Object> start(String method, String key, String target) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("method", method);
        result.put(key, target);
        return result;
    }

    private void finish(Map<String, Object> result, Callback callback) {
        Response response = new Response();
        response.content = new JSONObject(result).toString();
        callback.onComplete(response);
        LogProducerClient client = mClient;
        if (client != null) {
            Log log = new Log();
            log.putContent("content", response.content);
            synchronized (mExtensions) {
                for (Map.Entry<String, String> e : mExtensions.entrySet()) {
                    log.putContent(e.getKey(), e.getValue());
                }
            }
            client.addLog(log, 1);
        }
    }
}
