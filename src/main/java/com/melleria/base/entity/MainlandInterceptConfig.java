/*
 * The mainlandInterceptConfig section: a main and a backup address plus separate game and SDK
 * switch strings, each null when absent. Gson matches the key backupURL only in that exact
 * spelling.
 */
package com.melleria.base.entity;

public class MainlandInterceptConfig {
    private String url;
    private String backupURL;
    private String gameSwitch;
    private String sdkSwitch;

    public String getUrl() {
        return url;
    }

    public String getBackupURL() {
        return backupURL;
    }

    public String getGameSwitch() {
        return gameSwitch;
    }

    public String getSdkSwitch() {
        return sdkSwitch;
    }
}
