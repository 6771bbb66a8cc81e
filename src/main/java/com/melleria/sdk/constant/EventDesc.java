package com.melleria.sdk.constant;

/**
 * 事件描述
 */
public class EventDesc {

    /**
     * 首次启动激活
     */
    public static final String FIRST_ACTIVE = "首次启动激活";

    /**
     * 游戏启动
     */
    public static final String GAME_START = "游戏启动";
}
