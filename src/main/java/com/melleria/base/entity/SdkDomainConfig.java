/*
 * The sdkDomainConfig section: login, pay, language and logo addresses as plain strings, each null
 * when its key is absent. Nothing in this class checks their form.
 */
package com.melleria.base.entity;

public class SdkDomainConfig {
    private String loginUrl;
    private String payUrl;
    private String languageUrl;
    private String sdkLogosUrl;

    public String getLoginUrl() {
        return loginUrl;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public String getLanguageUrl() {
        return languageUrl;
    }

    public String getSdkLogosUrl() {
        return sdkLogosUrl;
    }
}
