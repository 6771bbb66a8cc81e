/*
 * The logConfig section: a proxy address and two switch strings, each null when its key is absent.
 */
package com.melleria.base.entity;

public class LogConfig {
    private String proxyAddress;
    private String showLogcat;
    private String simpleMode;

    public String getProxyAddress() {
        return proxyAddress;
    }

    public String getShowLogcat() {
        return showLogcat;
    }

    public String getSimpleMode() {
        return simpleMode;
    }
}
