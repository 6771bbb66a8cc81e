/*
 * Maps channel ids, held as strings, to display names through a static table filled once when the
 * class loads.
 */
package com.melleria.sdk.utils;

import java.util.HashMap;
import java.util.Map;

public class ChannelUtil {
    public final static String CHANNEL_GOOGLEPLAY = "1";
    public final static String CHANNEL_FACEBOOK = "2";
    public final static String CHANNEL_GAMECENTER = "3";
    public final static String CHANNEL_TWITTER = "4";
    public final static String CHANNEL_AMAZON = "5";
    public final static String CHANNEL_APPLE = "12";

    /**
     * CHANNEL_TWITTER has no entry, so "4", like any unknown or null id, yields null from
     * getChannelName.
     */
    static Map<String, String> mChannelTypeMap = new HashMap<String, String>();

    static {
        mChannelTypeMap.put(CHANNEL_GOOGLEPLAY, "Googleplay");
        mChannelTypeMap.put(CHANNEL_FACEBOOK, "Facebook");
        mChannelTypeMap.put(CHANNEL_GAMECENTER, "GameCenter");
        mChannelTypeMap.put(CHANNEL_APPLE, "Apple");
        mChannelTypeMap.put(CHANNEL_AMAZON, "Amazon");
    }

    /**
     * 渠道名获取
     *
     * @param channelId
     * @return
     */
    public static String getChannelName(String channelId) {
        return mChannelTypeMap.get(channelId);
    }
}
