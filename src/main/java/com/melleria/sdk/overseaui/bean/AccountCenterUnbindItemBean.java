/*
 * One bound channel in the unbind dialog: channel type (1 Google, 2 Facebook, 4 Twitter), status
 * (0 bound), a resolved drawable id and the display name.
 */
package com.melleria.sdk.overseaui.bean;

public class AccountCenterUnbindItemBean {
    private int channelType;
    private int status;
    private int iconRes;
    private String itemName;

    public int getChannelType() {
        return channelType;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
}
