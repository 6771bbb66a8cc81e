package com.melleria.overseas;

/**
 * MelleRia SDK 支持的执行方法 manner
 */
public class MelleRiaOverseasManner {

    /**
     * 登录
     */
    public static final String AC_LOGIN = "login";
    /**
     * 退出登录
     */
    public static final String AC_LOGOUT = "logout";
    /**
     * 切换账号
     */
    public static final String AC_SWITCH_ACCOUNT = "switchAccount";
    /**
     * 调起支付
     */
    public static final String AC_PAY = "pay";
    /**
     * 查询商品列表
     */
    public static final String AC_QUERY_OUT_APP_PRODUCTS = "queryOutAppProducts";

    /**
     * 分享
     */
    public static final String AC_SHARE = "share";

    /**
     * 绑定手机号
     */
    public static final String AC_BIND_PHONE_VIEW = "showBindPhoneView";

    /**
     * 设置绑定手机号监听
     */
    public static final String AC_SET_BIND_PHONE_LISTENER = "setBindPhoneListener";
    /**
     * 设置绑定账号监听
     */
    public static final String AC_SET_ACCOUNT_BIND_LISTENER = "setBindAccountListener";
    /**
     * 打开切换账号界面
     */
    public static final String AC_SHOW_SWITCH_ACCOUNT_VIEW = "showSwitchAccountView";
    /**
     * 打开用户中心
     */
    public static final String AC_ACCOUNT_CENTER = "showAccountCenter";

    /**
     * 绑定账号信息
     */
    public static final String AC_SHOW_BIND_ACCOUNT_VIEW = "showBindAccountView";

    /**
     * 上报行为信息
     */
    public static final String AC_REPORT_EVENT = "reportEvent";

    /**
     * 获取商品信息
     */
    public static final String AC_GET_PRODUCT_INFO = "getProductByIds";

    /**
     * 拉取商品信息
     */
    public static final String AC_FETCH_PRODUCT_INFO = "fetchProductsByIds";
    /**
     * 拉取订阅邮件界面
     */
    public static final String AC_SUBSCRIBE_EMAIL_VIEW = "showSubscribeEmailView";

}
