package com.melleria.sdk.constant;

/**
 * 事件名称
 */
public class EventName {

    /**********SDK相关**********/

    /**
     * 游戏启动
     */
    public static final String SDK_GAME_START = "sdk_game_start";

    /**
     * 登录请求开始
     */
    public static final String SDK_LOGIN_REQUEST_START = "sdk_login_request_start";

    /**
     * Sdk是否激活过
     */
    public static final String SDK_ACTIVE = "sdk_active";

    /**
     * 国内用户拦截
     */
    public static final String USER_FROM_CHINA_MAINLAND = "user_from_china_mainland";

    /**
     * 首次弹窗同意
     */
    public static final String AGREE_FIRST_POLICY = "agree_first_policy";
    /**
     * 首次弹窗拒绝
     */
    public static final String REFUSE_FIRST_POLICY = "refuse_first_policy";

    /**
     * Sdk是否调用过init
     */
    public static final String SDK_INIT_CALLED = "sdk_init_called";

    /**
     * 游戏登录回调统计（登录成功和失败）
     */
    public static final String LOGIN_CALLBACK_GAME = "login_callback_game";

    /**
     * consent确认
     */
    public static final String CONSENT_DID_CONFIRM = "consent_did_confirm";


    /**********三方SDK相关**********/

    /**
     * 谷歌三方sdk初始化
     */
    public static final String GOOGLEPLAY_INIT = "googleplay_init";

    /**
     * facebook三方sdk初始化
     */
    public static final String FACEBOOK_INIT = "facebook_init";

    /**
     * twitter三方sdk初始化
     */
    public static final String TWITTER_INIT = "twitter_init";

    /**
     * firebase三方sdk初始化
     */
    public static final String FIRBASESDK_INIT = "firebasesdk_init";

    /**
     * ironsource三方sdk初始化
     */
    public static final String IRONSOURCESDK_INIT = "ironsourcesdk_init";

    /**
     * arms三方sdk初始化
     */
    public static final String ARMSSDK_INIT = "armssdk_init";

    /**
     * 七鱼三方sdk初始化
     */
    public static final String QIYUSDK_INIT = "qiyusdk_init";

    /**
     * aihelp三方sdk初始化
     */
    public static final String AIHELPSDK_INIT = "aihelpsdk_init";

    /**
     * adjust三方sdk初始化
     */
    public static final String ADJUSTSDK_INIT = "adjustsdk_init";

    /**
     * appsFlyer三方sdk初始化
     */
    public static final String APPSFLYERSDK_INIT = "appsflyersdk_init";


    /**********其他相关**********/

    /**
     * 网络状态变化
     */
    public static final String NETWORK_STATUS_CHANGED = "network_status_changed";

    /**
     * 第三方登录相关数据上报
     */
    public static final String THIRD_LOGIN_RESULT = "third_login_result";

    /**
     * 切换语言
     */
    public static final String SDK_SWITCH_LANG = "sdk_switch_lang";
}
