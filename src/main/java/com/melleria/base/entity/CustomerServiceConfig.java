/*
 * The customerServiceConfig section: a switch string and a contact email, each null when absent.
 */
package com.melleria.base.entity;

public class CustomerServiceConfig {
    private String openSwitch;
    private String email;

    public String getOpenSwitch() {
        return openSwitch;
    }

    public String getEmail() {
        return email;
    }
}
