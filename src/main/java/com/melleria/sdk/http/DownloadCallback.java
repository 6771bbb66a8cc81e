package com.melleria.sdk.http;

public interface DownloadCallback extends Callback {
    /**
     * @param progress percent of total, 0 while the length is unknown
     */
    void onProgress(int progress, long total, long current, boolean done);
}
