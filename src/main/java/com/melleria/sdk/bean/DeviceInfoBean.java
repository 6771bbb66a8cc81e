/*
 * The device's public IP addresses as held by SdkConfigManager.
 */
package com.melleria.sdk.bean;

public class DeviceInfoBean {
    private String ipv4;
    private String ipv6;

    public String getIpv4() {
        return ipv4;
    }

    public String getIpv6() {
        return ipv6;
    }
}
