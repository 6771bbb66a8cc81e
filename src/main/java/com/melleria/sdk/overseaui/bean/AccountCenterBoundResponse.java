/*
 * Reply of the bind list and unbind requests: status "0" is success, and the bound channel list
 * comes AES-encrypted in encryptedData.
 */
package com.melleria.sdk.overseaui.bean;

public class AccountCenterBoundResponse {
    private String status;
    private String msg;
    private String encryptedData;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getEncryptedData() {
        return encryptedData;
    }
}
