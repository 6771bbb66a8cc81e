/*
 * Stand-in for the cloud log service SDK's send results (com.aliyun.sls.android, not served by any
 * registry here), limited to those the stand-in client gives.
 */
package com.aliyun.sls.android.producer;

public enum LogProducerResult {
    LOG_PRODUCER_OK,
    LOG_PRODUCER_SEND_NETWORK_ERROR,
    LOG_PRODUCER_SEND_UNAUTHORIZED,
    LOG_PRODUCER_SEND_SERVER_ERROR,
    LOG_PRODUCER_PARAMETERS_INVALID
}
