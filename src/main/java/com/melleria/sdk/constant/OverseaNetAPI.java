/*
 * Holds the server endpoint paths for login, age binding, order lookup, store payment
 * notifications, account binding and unbinding, integrity checks, cancelling account deletion and
 * order creation. Each is a relative path beginning with "/" and has no host, so a request needs a
 * base address in front, e.g. base + "/sdk/order/get.do".
 */
package com.melleria.sdk.constant;

/**
 * 网络请求的url， 与网络请求相关
 */
public class OverseaNetAPI {
    //登录及绑定年龄相关接口
    public static final String MELLERIA_GUEST_LOGIN_API = "/login/guestLogin.do"; //游客登录
    public static final String FACEBOOK_LOGIN_VERIFY_API = "/login/phoneLoginVerify/facebook.do"; //facebook登录
    public static final String TWITTER_LOGIN_VERIFY_API = "/login/phoneLoginVerify/twitter.do"; //twitter登录
    public static final String GOOGLE_LOGIN_VERIFY_API = "/login/phoneLoginVerify/googleplayVerifySession.do"; //谷歌登录
    public static final String MELLERIA_AUTO_LOGIN_API = "/login/sdk/check_login.do"; //自动登录接口
    public static final String MELLERIA_ADD_BIRTH_API = "/login/addBirth.do";  //绑定年龄
    public static final String JAPAN_ADD_BIRTH_API = "/login/japan/add_birth.do";  //日本绑定年龄

    public static final String COMMON_QUERY_ORDER_INFO_API = "/sdk/order/get.do"; //查询订单信息


    public static final String ONESTORE_PAY_NOTIFY_API = "/pay/oneStoreClientNotifyV7.do"; //oneStore支付成功后通知服务器
    public static final String SAMSUNG_PAY_NOTIFY_API = "/pay/samsungNotifyBack.do"; //三星支付成功后通知服务器

    //账号绑定相关
    public static final String JOY_BOX_QUERY_ACCOUNT_BOUND_LIST_API = "/sdk/bind/list.do"; //查询账号绑定列表
    public static final String JOY_BOX_ACCOUNT_UNBIND_API = "/sdk/bind/unbind.do"; //账号解绑
    public static final String COMMON_PLAY_INTEGRITY_API= "/integrity/valid.do"; //进行Play Integrity校验

    /**
     * The only path here without the ".do" ending, so a suffix can't be added to or stripped from
     * all paths alike.
     */
    public static final String MELLERIA_CANCEL_DELETE_ACCOUNT_API = "/user_apply_destroy/sdk_cancel";  //取消销户


    /***** 支付相关 ******/
    public static final String COMMON_PAY_ORDER_API = "/sdk/pay/v2/create_order.do"; //内购支付 创建订单接口V2


    /**
     * Both channel-binding paths end in "V2.do", matching the versioned order-creation path above.
     */
    public static final String MELLERIA_CHECK_CHANNEL_BIND_API = "/login/checkChannelBindStatusV2.do";  //检测channel账号的绑定状态
    public static final String MELLERIA_BIND_THIRD_API = "/login/bindAccountV2.do";  //绑定账号到第三方


}
