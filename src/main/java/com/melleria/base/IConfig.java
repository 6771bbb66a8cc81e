/*
 * Holds the fifteen sections of the merged config as typed objects. Gson fills the private fields
 * by reflection, so the class needs no setters or constructor. A section whose key is absent from
 * the files stays null, and each getter returns the stored object as is, so callers must check for
 * null before reading a section.
 */
package com.melleria.base;

import com.melleria.base.entity.AccountConfig;
import com.melleria.base.entity.AliLogConfig;
import com.melleria.base.entity.AudioConfig;
import com.melleria.base.entity.BackupDomainsConfig;
import com.melleria.base.entity.BindPhoneConfig;
import com.melleria.base.entity.CommunityConfig;
import com.melleria.base.entity.CustomerServiceConfig;
import com.melleria.base.entity.IpDetectorConfig;
import com.melleria.base.entity.LogConfig;
import com.melleria.base.entity.MainlandInterceptConfig;
import com.melleria.base.entity.MarketingConfig;
import com.melleria.base.entity.PayReportConfig;
import com.melleria.base.entity.SdkDomainConfig;
import com.melleria.base.entity.SilentLoginConfig;
import com.melleria.base.entity.SubscribeEmailConfig;

/**
 * The merged config map that ConfigRequest registers, read through Gson: each field name is the
 * top-level key of its section in the config files.
 */
public class IConfig {
    /**
     * Renaming any field changes which top-level key Gson reads for it, and Gson then silently
     * ignores the old key.
     */
    private AccountConfig accountConfig;
    private AliLogConfig aliLogConfig;
    private AudioConfig audioConfig;
    /**
     * Has the switch and both domain lists that BackupDomainsModel holds for DomainRaceHelper, but
     * no default master address.
     */
    private BackupDomainsConfig backupDomainsConfig;
    private BindPhoneConfig bindPhoneConfig;
    private CommunityConfig communityConfig;
    private CustomerServiceConfig customerServiceConfig;
    private IpDetectorConfig ipDetectorConfig;
    private LogConfig logConfig;
    private MainlandInterceptConfig mainlandInterceptConfig;
    private MarketingConfig marketingConfig;
    private PayReportConfig payReportConfig;
    private SdkDomainConfig sdkDomainConfig;
    private SilentLoginConfig silentLoginConfig;
    private SubscribeEmailConfig subscribeEmailConfig;

    /**
     * Returns null when the files have no accountConfig key; the same holds for every getter
     * below.
     */
    public AccountConfig getAccountConfig() {
        return accountConfig;
    }

    public AliLogConfig getAliLogConfig() {
        return aliLogConfig;
    }

    public AudioConfig getAudioConfig() {
        return audioConfig;
    }

    public BackupDomainsConfig getBackupDomainsConfig() {
        return backupDomainsConfig;
    }

    public BindPhoneConfig getBindPhoneConfig() {
        return bindPhoneConfig;
    }

    public CommunityConfig getCommunityConfig() {
        return communityConfig;
    }

    public CustomerServiceConfig getCustomerServiceConfig() {
        return customerServiceConfig;
    }

    public IpDetectorConfig getIpDetectorConfig() {
        return ipDetectorConfig;
    }

    public LogConfig getLogConfig() {
        return logConfig;
    }

    public MainlandInterceptConfig getMainlandInterceptConfig() {
        return mainlandInterceptConfig;
    }

    public MarketingConfig getMarketingConfig() {
        return marketingConfig;
    }

    public PayReportConfig getPayReportConfig() {
        return payReportConfig;
    }

    public SdkDomainConfig getSdkDomainConfig() {
        return sdkDomainConfig;
    }

    public SilentLoginConfig getSilentLoginConfig() {
        return silentLoginConfig;
    }

    public SubscribeEmailConfig getSubscribeEmailConfig() {
        return subscribeEmailConfig;
    }
}
