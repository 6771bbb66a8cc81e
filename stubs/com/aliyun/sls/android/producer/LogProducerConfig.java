/*
 * Stand-in for the cloud log service SDK's producer settings (com.aliyun.sls.android, not served
 * by any registry here): where a LogProducerClient posts (endpoint, project, logstore) and the
 * access key it signs with. The stand-in keeps nothing on the device, so the context goes unused.
 */
package com.aliyun.sls.android.producer;

import android.content.Context;

public class LogProducerConfig {
    String endpoint;
    String project;
    String logstore;
    String accessKeyId;
    String accessKeySecret;

    public LogProducerConfig(Context context) {
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public void setLogstore(String logstore) {
        this.logstore = logstore;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }
}
