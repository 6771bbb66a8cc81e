/*
 * The audioConfig section: an app id, a key, a switch string, and translation and upload
 * addresses, each null when absent from the merged config.
 */
package com.melleria.base.entity;

public class AudioConfig {
    private String appId;
    private String key;
    private String openSwitch;
    private String translationUrl;
    private String uploadUrl;

    public String getAppId() {
        return appId;
    }

    public String getKey() {
        return key;
    }

    public String getOpenSwitch() {
        return openSwitch;
    }

    public String getTranslationUrl() {
        return translationUrl;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }
}
