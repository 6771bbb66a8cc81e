/*
 * The backupDomainsConfig section: a switch string and two domain lists, each null rather than
 * empty when its key is absent; list order follows the file.
 */
package com.melleria.base.entity;

import java.util.List;

public class BackupDomainsConfig {
    private String openSwitch;
    private List<String> sdkConfigBackupDomains;
    private List<String> businessBackupDomains;

    public String getOpenSwitch() {
        return openSwitch;
    }

    public List<String> getSdkConfigBackupDomains() {
        return sdkConfigBackupDomains;
    }

    public List<String> getBusinessBackupDomains() {
        return businessBackupDomains;
    }
}
