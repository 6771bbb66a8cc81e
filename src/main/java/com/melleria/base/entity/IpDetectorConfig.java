/*
 * The ipDetectorConfig section: separate IPv4 and IPv6 switch strings, a main address and a backup
 * address, each null when absent.
 */
package com.melleria.base.entity;

public class IpDetectorConfig {
    private String IPv4Switch;
    private String IPv6Switch;
    private String url;
    private String backupUrl;

    public String getIPv4Switch() {
        return IPv4Switch;
    }

    public String getIPv6Switch() {
        return IPv6Switch;
    }

    public String getUrl() {
        return url;
    }

    public String getBackupUrl() {
        return backupUrl;
    }
}
