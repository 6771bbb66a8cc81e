/*
 * The silentLoginConfig section, with only an SDK switch string, which is null when absent.
 */
package com.melleria.base.entity;

public class SilentLoginConfig {
    private String sdkSwitch;

    public String getSdkSwitch() {
        return sdkSwitch;
    }
}
