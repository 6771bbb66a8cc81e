/*
 * Result handed to the game for logout, and parsed from a sign-in channel's reply, whose token is
 * read when unbinding.
 */
package com.melleria.sdk.bean;

public class LoginBackBean {
    private String status;
    private String memo;
    private String token;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getToken() {
        return token;
    }
}
