/*
 * Share parameters from the game: type ("1" link, "2" local image, "4" text, "5" network image),
 * shareUrl (link, image path or image url), title and description.
 */
package com.melleria.sdk.bean;

import com.melleria.sdk.framework.base.GsonUtils;

public class ShareBean {
    private String type;
    private String shareUrl;
    private String title;
    private String description;

    /**
     * Null when the text is not a JSON object of these keys.
     */
    public static ShareBean parseShareBean(String json) {
        return GsonUtils.fromJson(json, ShareBean.class);
    }

    public String getType() {
        return type;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
