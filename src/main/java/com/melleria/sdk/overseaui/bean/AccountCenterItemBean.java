/*
 * Holds one row of the account center: its display text, a resolved drawable id, and the click
 * action the dialog attaches to the row's view. ItemConstant collects the resource names and
 * resource-type strings that such rows are looked up by.
 */
package com.melleria.sdk.overseaui.bean;

import android.view.View;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AccountCenterItemBean implements Serializable {

    /**
     * With Gson, itemName and itemIconRes are read and written under the snake-case keys item_name
     * and item_icon instead of their field names.
     */
    @SerializedName("item_name")
    private String itemName;

    /**
     * An already resolved integer resource id, not a resource name, so it only has meaning within
     * the running app's resources.
     */
    @SerializedName("item_icon")
    private int itemIconRes;

    /**
     * The dialog applies this directly as the row view's OnClickListener; null leaves the row
     * without a click action.
     */
    private View.OnClickListener clickListener;

    public AccountCenterItemBean(String itemName,
                                 int itemIconRes,
                                 View.OnClickListener clickListener) {
        this.itemName = itemName;
        this.itemIconRes = itemIconRes;
        this.clickListener = clickListener;
    }

    public int getItemIconRes() {
        return itemIconRes;
    }

    public void setItemIconRes(int itemIconRes) {
        this.itemIconRes = itemIconRes;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Resource names for the account-center layout, item panel, label strings and icons, meant to
     * be paired with the TYPE_ constants in name-based resource lookups.
     */
    public static class ItemConstant {
        public static final String LAYOUT_ID_ACCOUNT_CENTER_ITEM = "ltsea_item_account_center_adapt_image_text";

        public static final String VIEW_ID_ACCOUNT_CENTER_PANEL = "lt_ll_account_center_item_panel";

        public static final String VALUE_ID_BIND_ACCOUNT = "lt_login_common_account_center_bind";
        public static final String VALUE_ID_UNBIND = "lt_login_common_unbind";
        public static final String VALUE_ID_HELPER = "lt_customer_common_contact";
        public static final String VALUE_ID_PROTOCOL_TEXT = "lt_login_common_account_center_privacy";
        public static final String VALUE_ID_MANAGE_COOKIES = "lt_account_center_manage_cookies";
        public static final String VALUE_ID_ACCOUNT_CANCELLATION = "lt_login_common_delete_account";
        public static final String VALUE_ID_BIND_PHONE = "lt_account_center_bind_phone_number";
        public static final String VALUE_ID_SUBSCRIBE_EMAIL = "lt_account_center_subscribe_email";


        // Icon res id name.
        public static final String ICON_RES_ID_BIND_ACCOUNT = "lt_personalcenter_bind";
        public static final String ICON_RES_ID_UNBIND = "lt_personalcenter_unbind";
        /**
         * The helper and protocol rows share one drawable name, so both show the same icon.
         */
        public static final String ICON_RES_ID_HELPER = "lt_personalcenter_terms";
        public static final String ICON_RES_ID_PROTOCOL_TEXT = "lt_personalcenter_terms";
        public static final String ICON_RES_ID_MANAGE_COOKIES = "lt_personalcenter_cmp";
        public static final String ICON_RES_ID_ACCOUNT_CANCELLATION = "lt_personalcenter_cancellation";
        public static final String ICON_RES_ID_BIND_PHONE = "lt_personalcenter_bind_phone";
        /**
         * Paired with VALUE_ID_SUBSCRIBE_EMAIL: the subscribe-email row uses the bind-email icon.
         */
        public static final String ICON_RES_ID_BIND_EMAIL = "lt_personalcenter_bind_email";


        /**
         * Resource type names for the type argument of name-based lookups, matching the literal
         * types the dialog passes to ResUtil.getResId.
         */
        public static final String TYPE_LAYOUT = "layout";
        public static final String TYPE_ID = "id";
        public static final String TYPE_DRAWABLE = "drawable";
    }



}
