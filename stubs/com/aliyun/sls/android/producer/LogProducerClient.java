/*
 * Stand-in for the cloud log service SDK's log producer (com.aliyun.sls.android, not served by any
 * registry here). Each log is sent at once, on the caller's thread, whatever the flush flag:
 * POST <endpoint>/<project>/logstores/<logstore>/track with the JSON {"__logs__":[{field: text}]}
 * and the header "Authorization: LOG <accessKeyId>:<Base64 of HmacSHA1(accessKeySecret, body)>".
 * The HTTP status gives the result (2xx ok, 401/403 unauthorised, 400 invalid, else server error),
 * which is returned and passed to the callback.
 */
package com.aliyun.sls.android.producer;

import android.util.Base64;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class LogProducerClient {
    private static final int TIMEOUT = 10 * 1000;
    private final LogProducerConfig mConfig;
    private final LogProducerCallback mCallback;
    private final URL mUrl;

    public LogProducerClient(LogProducerConfig config, LogProducerCallback callback) throws LogProducerException {
        mConfig = config;
        mCallback = callback;
        try {
            mUrl = new URL(config.endpoint + "/" + config.project + "/logstores/" + config.logstore + "/track");
        } catch (MalformedURLException e) {
            throw new LogProducerException("bad endpoint: " + e.getMessage());
        }
    }

    public LogProducerResult addLog(Log log, int flush) {
        long start = System.currentTimeMillis();
        LogProducerResult result;
        int statusCode = -1;
        String requestId = "";
        String error = "";
        HttpURLConnection c = null;
        try {
            byte[] body = ("{\"__logs__\":[" + new JSONObject(log.getContent()) + "]}").getBytes(StandardCharsets.UTF_8);
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(mConfig.accessKeySecret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            c = (HttpURLConnection) mUrl.openConnection();
            c.setConnectTimeout(TIMEOUT);
            c.setReadTimeout(TIMEOUT);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("Authorization", "LOG " + mConfig.accessKeyId + ":"
                    + Base64.encodeToString(mac.doFinal(body), Base64.NO_WRAP));
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
            statusCode = c.getResponseCode();
            requestId = c.getHeaderField("x-log-requestid");
            result = statusCode / 100 == 2 ? LogProducerResult.LOG_PRODUCER_OK
                    : statusCode == 401 || statusCode == 403 ? LogProducerResult.LOG_PRODUCER_SEND_UNAUTHORIZED
                    : statusCode == 400 ? LogProducerResult.LOG_PRODUCER_PARAMETERS_INVALID
                    : LogProducerResult.LOG_PRODUCER_SEND_SERVER_ERROR;
            if (result != LogProducerResult.LOG_PRODUCER_OK) {
                error = c.getResponseMessage();
            }
        } catch (Exception e) {
            result = LogProducerResult.LOG_PRODUCER_SEND_NETWORK_ERROR;
            error = String.valueOf(e);
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
        if (mCallback != null) {
            mCallback.onCall(result.ordinal(), error, requestId, statusCode, (int) (System.currentTimeMillis() - start));
        }
        return result;
    }
}
