/*
 * Stand-in for the cloud log service SDK's producer exception (com.aliyun.sls.android, not served
 * by any registry here): a log client that cannot be built.
 */
package com.aliyun.sls.android.producer;

public class LogProducerException extends Exception {

    public LogProducerException(String message) {
        super(message);
    }
}
