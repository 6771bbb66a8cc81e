package com.melleria.sdk.constant;

/**
 * 事件参数
 */
public class EventParam {
    /**
     * String 游戏包名
     */
    public static final String PACKAGE_NAME = "package_name";

    /**
     * String 手机系统语言
     */
    public static final String SYS_LANG = "sysLang";

    /**
     * String 游戏启动进程pid
     */
    public static final String PROCESS_ID = "process_id";

    /**
     * String 游戏启动次数
     */
    public static final String START_TIMES = "startTimes";

    /**
     * String 事件描述
     */
    public static final String EVENT_DESC = "eventDesc";


    /** 登录类型相关 **/

    /**
     * String 谷歌登录
     */
    public static final String GOOGLE_PLAY = "Google Play";

    /**
     * String facebook登录
     */
    public static final String FACEBOOK = "Facebook";

    /**
     * String twitter登录
     */
    public static final String TWITTER = "Twitter";


    /** 大陆拦截相关 **/

    /**
     * String 中国大陆运营商
     */
    public static final String MAINLAND_OPERATOR_DESC = "中国大陆运营商";

    /**
     * String 疑似大陆用户被拦截
     */
    public static final String MAINLAND_INTERCEPT_DESC = "疑似大陆用户被拦截";
}
