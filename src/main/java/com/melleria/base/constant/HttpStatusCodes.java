/*
 * Collects the server status and result codes that the SDK compares against, all as String
 * constants. Because they are strings, checks must use equals: "70001".equals(code) matches, while
 * a numeric 70001 or a code with surrounding spaces does not.
 */
package com.melleria.base.constant;

public class HttpStatusCodes {

    /**
     * There are two separate success values, "0" and "1", and a check against only one of them
     * does not match the other.
     */
    public static final String STATUS_SUCCESS_NEW = "0";
    public static final String STATUS_SUCCESS = "1";
    public static final String ERROR = "error";
    public static final String SUCCESS = "success";

    /**
     * 参数缺少或者有误
     */
    public static final String PARAM_LACK = "70001";

    /**
     * 非法支付 , 禁止支付
     */
    public static final String PAY_ILLEGAL = "70002";

    /**
     * 签名验证失败，安全拦截
     */
    public static final String SIGN_VERIFY_FAIL = "70003";

    /**
     * 支付订单号已处理
     */
    public static final String PAY_ORDER_PROCESSED = "70018";


    public static final String USERID_VERIFY_FAIL = "20008";
    public static final String TOKEN_VERIFY_FAIL = "20024";
    public static final String ORDER_NUM_INEXISTENCE = "20007";

    public static final String SERVER_CONNECT_GAME_FAIL = "20015";
    public static final String SERVER_SYSTEM_EXCEPTION = "30001";

    public static final String ACCOUNT_DELETING = "11000";
    public static final String ACCOUNT_NOT_EXIST = "10001";
    public static final String ACCOUNT_NOT_ACTIVATED = "10012";
    public static final String LOGIN_ACCOUNT_BANNED = "10003";

    public static final String SIGN_TOKEN_VERIFY_ERROR = "50002";

    /**
     * STATUS_FAIL is the one-digit "2", which sits beside the one-digit success values rather than
     * the five-digit codes.
     */
    public static final String STATUS_FAIL = "2";

    public static final String MAINLAND_INTERCEPT = "70024";

    /**
     * 当前时段不支持该订单的充值
     */
    public static final String ORDER_NEED_BIRTH_CHOOSE = "20037";

    /**
     * 该订单充值金额超限
     */
    public static final String ORDER_AMOUNT_LIMIT = "20038";

    /**
     * 已存在相同记录
     */
    public static final String RECORD_ALREADY_EXISTS = "70013";

    /**
     * 不能进行trade请求，因为渠道基础信息未初始化,需要信息补充
     */
    public static final String CHANNEL_NOT_CONFIG = "70007";
}
