/*
 * Outcome of one language pack download: code "1" ok or "0" failed, the file name and the error.
 */
package com.melleria.sdk.plug.bean;

import com.melleria.sdk.framework.base.GsonUtils;

public class LanguageDownloadResultBean {
    private final String code;
    private final String fileName;
    private final String errorMessage;

    public LanguageDownloadResultBean(String code, String fileName, String errorMessage) {
        this.code = code;
        this.fileName = fileName;
        this.errorMessage = errorMessage;
    }

    public String getCode() {
        return code;
    }

    public String getFileName() {
        return fileName;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * LocalLanguageUtil appends a failed result to its message.
     */
    @Override
    public String toString() {
        return GsonUtils.toJson(this);
    }
}
