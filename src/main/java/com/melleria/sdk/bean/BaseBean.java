/*
 * Common server reply: status, message and data. data stays an Object because it may arrive as a
 * JSON object or as a string holding one.
 */
package com.melleria.sdk.bean;

public class BaseBean {
    private String status;
    private String message;
    private Object data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
