/*
 * The payReportConfig section, with a single switch string that is null when absent.
 */
package com.melleria.base.entity;

public class PayReportConfig {
    private String reportMailSwitch;

    public String getReportMailSwitch() {
        return reportMailSwitch;
    }
}
