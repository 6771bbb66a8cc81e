/*
 * Stand-in for the cloud log service SDK's send callback (com.aliyun.sls.android, not served by
 * any registry here): result is a LogProducerResult ordinal, statusCode the HTTP status (-1 when
 * none came back), latency the send's duration in ms.
 */
package com.aliyun.sls.android.producer;

public interface LogProducerCallback {
    void onCall(int result, String errorMessage, String requestId, int statusCode, int latency);
}
