/*
 * The marketingConfig section, with a single switch string that is null when absent.
 */
package com.melleria.base.entity;

public class MarketingConfig {
    private String reportToShushuSwitch;

    public String getReportToShushuSwitch() {
        return reportToShushuSwitch;
    }
}
