/*
 * The account section of the merged config: two addresses and a corporate name, each null when its
 * key is absent.
 */
package com.melleria.base.entity;

public class AccountConfig {
    private String cancelDestroyUrl;
    private String destroyAccountUrl;
    private String corporateName;

    public String getCancelDestroyUrl() {
        return cancelDestroyUrl;
    }

    public String getDestroyAccountUrl() {
        return destroyAccountUrl;
    }

    public String getCorporateName() {
        return corporateName;
    }
}
