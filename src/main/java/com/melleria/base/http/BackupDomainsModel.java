package com.melleria.base.http;

import java.util.List;

/**
 * The backup domains DomainRaceHelper may fall back to: one list for the config server, one for
 * the business servers, whose main address is defaultMasterUrl.
 */
public class BackupDomainsModel {
    private String openSwitch;
    private List<String> sdkConfigBackupDomains;
    private List<String> businessBackupDomains;
    private String defaultMasterUrl;

    public String getOpenSwitch() {
        return openSwitch;
    }

    public void setOpenSwitch(String openSwitch) {
        this.openSwitch = openSwitch;
    }

    public List<String> getSdkConfigBackupDomains() {
        return sdkConfigBackupDomains;
    }

    public void setSdkConfigBackupDomains(List<String> sdkConfigBackupDomains) {
        this.sdkConfigBackupDomains = sdkConfigBackupDomains;
    }

    public List<String> getBusinessBackupDomains() {
        return businessBackupDomains;
    }

    public void setBusinessBackupDomains(List<String> businessBackupDomains) {
        this.businessBackupDomains = businessBackupDomains;
    }

    public String getDefaultMasterUrl() {
        return defaultMasterUrl;
    }

    public void setDefaultMasterUrl(String defaultMasterUrl) {
        this.defaultMasterUrl = defaultMasterUrl;
    }
}
