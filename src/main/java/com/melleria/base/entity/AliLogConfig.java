/*
 * The aliLogConfig section: two switches kept as raw strings, plus endpoint, project, store and
 * credential strings, each null when its key is absent. Nothing in this class interprets or
 * validates them.
 */
package com.melleria.base.entity;

public class AliLogConfig {
    /**
     * Switch values are not parsed into booleans, so callers compare the text themselves.
     */
    private String networkDiagnosisSwitch;
    private String logReportSwitch;
    private String secretKey;
    private String endPoint;
    private String project;
    private String accessKeyId;
    private String accessKeySecret;
    private String logProject;
    private String logStore;

    public String getNetworkDiagnosisSwitch() {
        return networkDiagnosisSwitch;
    }

    public String getLogReportSwitch() {
        return logReportSwitch;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public String getProject() {
        return project;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getLogProject() {
        return logProject;
    }

    public String getLogStore() {
        return logStore;
    }
}
