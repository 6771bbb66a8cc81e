/*
 * Gathers the key names used to put and read values in parameter maps or JSON for orders,
 * payments, results and community calls. Keys must match exactly, including case, because lookup
 * by string is exact.
 */
package com.melleria.base.constant;

public class KeyConstants {
    public static final String NAME = "name";
    public static final String GAME_ORDER_NO = "gameOrderNo";
    public static final String LEITING_NO = "leitingNo";
    public static final String DESCRIPTION = "description";
    public static final String PRICE = "price";
    public static final String TYPE = "type";
    public static final String CURRENCY = "currency";
    public static final String USER_ID = "userId";
    public static final String GAME_ORDER = "gameOrder";
    public static final String CODE = "code";
    public static final String RESPONSE = "response";
    public static final String MONEY = "money";
    public static final String RESULT = "result";
    public static final String DISPLAY_PRICE = "displayPrice";
    /**
     * Unlike most keys here, FAIL_REASON, EXTENDED_INFO and ELEMENT_NAME use snake_case, so a
     * camelCase spelling such as failReason will not find the value.
     */
    public static final String FAIL_REASON = "fail_reason";
    public static final String PRODUCT_ID = "productId";
    public static final String IS_OUT_APP_PAY = "isOutAppPay";
    public static final String METHOD_KEY = "method";
    public static final String MESSAGE = "message";
    public static final String PARAMS = "params";

    public static final String COMMUNITY_NAME = "communityName";
    public static final String COMMUNITY_PARAM = "communityParam";

    public static final String DATA = "data";
    public static final String EXTENDED_INFO ="extended_info";
    public static final String ELEMENT_NAME = "element_name";

}
