/*
 * The communityConfig section, holding only a switch string, which is null when absent.
 */
package com.melleria.base.entity;

public class CommunityConfig {
    private String openSwitch;

    public String getOpenSwitch() {
        return openSwitch;
    }
}
