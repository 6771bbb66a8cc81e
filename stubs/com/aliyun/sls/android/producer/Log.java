/*
 * Stand-in for the cloud log service SDK's log entry (com.aliyun.sls.android, not served by any
 * registry here): string fields in the order they were put.
 */
package com.aliyun.sls.android.producer;

import java.util.LinkedHashMap;
import java.util.Map;

public class Log {
    private final Map<String, String> mContent = new LinkedHashMap<>();

    public void putContent(String key, String value) {
        mContent.put(key, value);
    }

    public Map<String, String> getContent() {
        return mContent;
    }
}
