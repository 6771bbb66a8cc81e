/*
 * The bindPhoneConfig section: a switch string and one address, each null when absent.
 */
package com.melleria.base.entity;

public class BindPhoneConfig {
    private String openSwitch;
    private String url;

    public String getOpenSwitch() {
        return openSwitch;
    }

    public String getUrl() {
        return url;
    }
}
