/*
 * Payload of the "Login_Success" MBus event: the user who has just logged in.
 */
package com.melleria.sdk.bean;

public class LoginBean {
    private final UserBean userBean;

    public LoginBean(UserBean userBean) {
        this.userBean = userBean;
    }

    public UserBean getUserBean() {
        return userBean;
    }
}
