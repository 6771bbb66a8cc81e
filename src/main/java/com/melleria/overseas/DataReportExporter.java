/*
 * Routes log records tagged DATA-REPORT, SDK-REPORT or FLYING-REPORT to analytics plugins found
 * through PlugRouter, acting as a log Exporter. Each record's first message string is a JSON
 * envelope holding plugName, eventKey and eventValue. log picks the handler, canPass loads and
 * caches the event-category plugin set in mPlugs, and every path ends in either a synchronous
 * eventReport call or an asynchronous call to ShushuReportPlugin. Game reports are also mirrored
 * to ShushuReportPlugin as marketing events and get shared fields added. Purchase events (type 5)
 * go through an order lookup and a FlyingPayPerfPlugin check before a report that may carry a
 * rewritten name, price and currency, and login events (type 4) also go to FlyingSendBackPlugin.
 */
package com.melleria.overseas;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.melleria.base.ConfigService;
import com.melleria.base.entity.MarketingConfig;
import com.melleria.base.utils.PreCheck;
import com.melleria.sdk.base.account.UserManager;
import com.melleria.sdk.bean.OrderInfoBean;
import com.melleria.sdk.constant.OverseaBaseConstant.ReportEventType;
import com.melleria.sdk.framework.BaseFramework;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.plug.Plug;
import com.melleria.sdk.framework.plug.PlugRouter;
import com.melleria.sdk.log.Exporter;
import com.melleria.sdk.log.MLog;
import com.melleria.sdk.utils.OrderInfoProvider;
import com.melleria.sdk.utils.PhoneUtil;
import com.melleria.sdk.utils.ShushuLogHelper;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DataReportExporter extends Exporter {
    /**
     * Event-category plugins. canPass fills this on first use, and the "all" fan-out in
     * doGameReport and trackMarketingToShushu reads it. It is volatile so that a set loaded on one
     * thread is seen by the others.
     */
    volatile Set<Plug> mPlugs;

    @Override
    public void log(int priority, String tag, String[] tags, String[] message, long emitTime) {
        try {
            if ("DATA-REPORT".equals(tag)) {
                if (canPass()) {
                    gameReport(message[0]);
                }
            } else if ("SDK-REPORT".equals(tag)) {
                if (canPass()) {
                    sdkReport(message[0]);
                }
            } else if ("FLYING-REPORT".equals(tag)) {
                if (canPass()) {
                    flyingReport(message[0]);
                }
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * Reports pass only when at least one event-category plugin is registered. The set is looked
     * up only while mPlugs is null, so once a set is cached, plugins registered later are not
     * seen, and a cached empty set keeps blocking every report.
     */
    private boolean canPass() {
        if (mPlugs == null){
            mPlugs = PlugRouter.getRouter().getPlugsByCategory("EVENT_CATEGORY");
        }
        return mPlugs != null && mPlugs.size() >= 1;
    }



    /**
     * sdk数据上报，格式：
     * {"plugName":"ShushuReportPlugin", "eventKey":"loginIn", "eventValue":{"key1":"value1"...}}
     *
     * @param message 游戏传入上报数据
     */
    private void sdkReport(String message) {
        try {
            MLog.d("SDK传入上报数据：" + message);
            // optString yields an empty string for a missing key. For an object-valued eventValue
            // it yields that object's JSON text, and that text is what gets passed on.
            JSONObject jsonObject = new JSONObject(message);
            String plugName = jsonObject.optString("plugName");
            String eventKey = jsonObject.optString("eventKey");
            if (PreCheck.isAnyBlank(eventKey)) {
                MLog.e("SDK数据上报异常：eventKey 为空！");
                return;
            }
            String eventValue = jsonObject.optString("eventValue");
            if (PreCheck.isAnyBlankOrNull(eventValue)) {
                MLog.e("SDK数据上报异常：eventValue 为空！");
                return;
            }
            // 数数插件使用异步调用
            if ("ShushuReportPlugin".equalsIgnoreCase(plugName)) {
                PlugRouter.getRouter()
                        .executeSDKFuncAsync(null, plugName, "sdkReport", eventKey, eventValue);
            } else {
                PlugRouter.getRouter()
                        .executeSDKFuncSync(plugName, "eventReport", eventKey, eventValue);
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * 游戏数据上报，格式：
     * {"plugName":"ShushuReportPlugin", "eventKey":"loginIn", "eventValue":{"key1":"value1"...}}
     *
     * @param message 游戏传入上报数据
     */
    private void gameReport(String message) {
        try {
            MLog.d("游戏传入上报数据：" + message);
            JSONObject jsonObject = new JSONObject(message);
            String plugName = jsonObject.optString("plugName");
            String gameEventKey = jsonObject.optString("eventKey");
            String eventValue = jsonObject.optString("eventValue");
            // The marketing mirror runs before the eventKey check, so even events rejected just
            // below are still sent to ShushuReportPlugin.
            trackMarketingToShushu(plugName, gameEventKey, eventValue);
            if (PreCheck.isAnyBlank(gameEventKey)) {
                MLog.e("数据上报异常：eventKey 为空！");
                return;
            }
            // Starts from an empty object, so a missing or unparsable eventValue still reports the
            // event, carrying only the shared fields added next.
            JSONObject gameEventValue = new JSONObject();
            try {
                if (!PreCheck.isAnyBlankOrNull(eventValue)) {
                    gameEventValue = new JSONObject(eventValue);
                }
            } catch (JSONException e) {
                MLog.e("数据上报异常：游戏传入参数创建JSONObject异常：" + e);
            }
            gameReportAddPublicParms(plugName, gameEventKey, gameEventValue);
            // value is taken before any order data is added, so the fallback in the catch below
            // reports the event without the order's price, currency or payChannel.
            String value = gameEventValue.toString();
            MLog.d("游戏传入上报数据：添加完公共参数后》" + gameEventValue);
            // type is read after the shared fields are added. For non-Shushu plugins with a known
            // key it is the code set from the event key, e.g. Purchase gives 5. For a custom key,
            // or for ShushuReportPlugin, it is whatever the game sent.
            String type = gameEventValue.optString("type", "");
            String userId = gameEventValue.optString("userId", "");
            // Purchase path: it requires an orderId, looks the order up, then hands the enriched
            // event to checkPay. The report itself is sent from checkPay's callbacks, not here.
            if (isNeedFlyingPayPerf(type, plugName)) {
                String orderId = gameEventValue.optString("orderId", "");
                if (PreCheck.isAnyBlankOrNull(orderId)) {
                    MLog.e("purchase 上报失败，缺少 orderId");
                    ShushuLogHelper.getInstance().logDataReportError("gameReport",message,"purchase 上报失败， 缺少 orderId");
                    return;
                }

                try {
                    // Copied to a final local because gameEventValue is reassigned above, and the
                    // anonymous callback can only capture an effectively final variable.
                    JSONObject finalGameEventValue = gameEventValue;
                    OrderInfoProvider.getInstance().fetchOrderInfoById(orderId, new OptCallBack<OrderInfoBean>() {
                        @Override
                        public void onComplete(OrderInfoBean orderInfoEntity, Object... objects) {
                            // A null order, like a lookup error in onError, is only logged. No
                            // event report is sent for this purchase in either case.
                            if (orderInfoEntity == null) {
                                ShushuLogHelper.getInstance().logDataReportError("fetchOrderInfoByIdFailed",message,"match orderinfo by orderid failed, "+message);
                                return;
                            }
                            ShushuLogHelper.getInstance().logDataReportError("fetchOrderInfoByIdSucceed",message,GsonUtils.toJson(orderInfoEntity));
                            String price = orderInfoEntity.getPrice();
                            // 商品价格 单位美分
                            String currency = orderInfoEntity.getCurrency();
                            String payChannel = orderInfoEntity.getPayChannel();
                            try {
                                finalGameEventValue.put("price", price);
                                finalGameEventValue.put("currency", currency);
                                finalGameEventValue.put("payChannel", payChannel);
                                MLog.d("fetchOrderInfoById 写入成功: " + finalGameEventValue);
                            } catch (Exception e) {
                                MLog.e("fetchOrderInfoById 查询商品信息成功，但是写回事件属性时失败");
                            }
                            // The order price is in cents and is divided by 100 before the check,
                            // e.g. "499" becomes "4.99". The event value passed on already holds
                            // the order's price, currency and payChannel.
                            checkPay(plugName, gameEventKey, finalGameEventValue.toString(), userId, String.valueOf(Double.parseDouble(price)/100), currency, String.valueOf(System.currentTimeMillis()));
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            ShushuLogHelper.getInstance().logDataReportError("fetchOrderInfoByIdFailed",message,"failed, "+throwable);
                            MLog.e("doPurchaseEventReport Failed: " +
                                    (throwable == null ? "null Response" : throwable.toString()));
                        }

                    });
                } catch (Exception e) {
                    MLog.e(e);
                    // If starting the lookup throws, the event is reported as first built, with
                    // ShushuReportPlugin skipped, and the failure is recorded through
                    // payPerfReport.
                    doGameReport(plugName, gameEventKey, value, true);
                    ShushuLogHelper.getInstance().payPerfReport(plugName, gameEventKey, value, "", "解析参数发生异常：" + e.getMessage(), gameEventKey, value, null);
                }
            } else {
                MLog.d("不是付费事件，直接上报");
                // Login events (type 4) are also passed to FlyingSendBackPlugin before the normal
                // report.
                if (ReportEventType.GAME_LOGIN_LOGOUT.equals(type)) {
                    flyingKeyEventSendBack(plugName, gameEventKey, value, userId, String.valueOf(System.currentTimeMillis()));
                }
                doGameReport(plugName, gameEventKey, value);
            }
        } catch (Exception e) {
            MLog.e("数据上报异常 gameReport：", e);
            ShushuLogHelper.getInstance().logDataReportError("gameReport",message,"数据上报异常gameReport：" + e.getMessage());
        }
    }
    /**
     * Adds shared fields to the event in place and derives a numeric type from the event key. A
     * JSONException is logged and keeps whatever fields were already added. Other exceptions
     * propagate to gameReport's outer catch, which stops that report.
     */
    private void gameReportAddPublicParms(String plugName, String gameEventKey, JSONObject gameEventValue) {
        if (gameEventValue == null) {
            return;
        }
        try {
            String channelId = ConfigService.getService().getGameInfo().getChannel();
            String payChannelId;
            // Channel 310001 maps to googlePlay and any other channel is used as it is. A null
            // channel becomes the text "null" through string concatenation.
            if (TextUtils.equals(channelId, "310001")) {
                payChannelId = "googlePlay";
            } else {
                payChannelId = "" + channelId;
            }
            String type = "";
            // Keys are matched case-sensitively. Both spellings of Character map to 3. An unknown
            // key leaves type empty, so no type field is written. gameReport returns on a blank
            // key before calling this, so the switch never sees an empty key.
            switch (gameEventKey) {
                case "Charactar":
                case "Character":
                    type = ReportEventType.GAME_CHARACTER;
                    break;
                case "Register":
                    type = ReportEventType.GAME_REGISTER;
                    gameEventValue.put("package_name"
                            , BaseFramework.getInstance().getHostContext().getPackageName());
                    break;
                case "login":
                    type = ReportEventType.GAME_LOGIN_LOGOUT;
                    break;
                case "Purchase":
                    type = ReportEventType.GAME_PURCHASE;
                    // ShushuReportPlugin gets the key pay_channel and other plugins get
                    // payChannel. AddCart repeats the same split.
                    if ("ShushuReportPlugin".equalsIgnoreCase(plugName)) {
                        gameEventValue.put("pay_channel", payChannelId);
                    } else {
                        gameEventValue.put("payChannel", payChannelId);
                    }
                    break;
                case "CompleteTutorial":
                    type = ReportEventType.GAME_COMPLETE_TUTORIAL;
                    break;
                case "AddCart":
                    type = ReportEventType.GAME_ADD_CART;
                    if ("ShushuReportPlugin".equalsIgnoreCase(plugName)) {
                        gameEventValue.put("pay_channel", payChannelId);
                    } else {
                        gameEventValue.put("payChannel", payChannelId);
                    }
                    break;
                case "HotReloadStart":
                    type = ReportEventType.HOT_RELOAD_START;
                    break;
                case "HotReloadEnd":
                    type = ReportEventType.HOT_RELOAD_END;
                    break;
                default:
                    type = "";
                    MLog.d("游戏传入上报数据：自定义事件>" + gameEventKey);
                    break;
            }
            gameEventValue.put("media", "" + ConfigService.getService().getGameInfo().getMedia());
            gameEventValue.put("channel", "" + channelId);
            // The device id, user id and type are added only for non-Shushu plugins, so for
            // ShushuReportPlugin the type that gameReport reads comes only from the game.
            if (!"ShushuReportPlugin".equalsIgnoreCase(plugName)) {
                String androidId = PhoneUtil.getAndroidId(BaseFramework.getInstance().getHostContext());
                String userId = UserManager.getInstance().getLoginUser().getUserId();
                gameEventValue.put("Androidid", androidId);
                gameEventValue.put("userId", "" + userId);
                if (!TextUtils.isEmpty(type)) {
                    gameEventValue.put("type", type);
                }
            }
            // 设置接入方上报过滤增加字段
            Map<String, Object> filterBaseInfoMap = (Map<String, Object>) PlugRouter.getRouter()
                    .executeSDKFuncSync("DeviceAccessPlugin",
                            "getFilterReportBaseInfoMap");
            // Filter fields are merged last, so any key they share with the fields above replaces
            // that value.
            for (Map.Entry<String, Object> info : filterBaseInfoMap.entrySet()) {
                gameEventValue.put(info.getKey(), info.getValue());
            }
        } catch (JSONException e) {
            MLog.e("数据上报异常 gameReport添加公共参数异常：", e);
        }
    }

    /**
     * 飞天关键事件换包数据上报，格式：
     * {"plugName":"GoogleAnalyticsPlugin", "eventKey":"completeMainTask", "eventValue":{"key1":"value1"...}}
     *
     * @param message 游戏传入上报数据
     */
    private void flyingReport(String message) {
        try {
            MLog.d("飞天关键事件传入上报数据：" + message);
            JSONObject jsonObject = new JSONObject(message);
            String plugName = jsonObject.optString("plugName");
            String eventKey = jsonObject.optString("eventKey");
            if (PreCheck.isAnyBlank(eventKey)) {
                MLog.e("飞天关键事件 数据上报异常：eventKey 为空！");
                return;
            }
            String eventValue = jsonObject.optString("eventValue");
            if (PreCheck.isAnyBlankOrNull(eventValue)) {
                MLog.e("飞天关键事件 数据上报异常：eventValue 为空！");
                return;
            }
            doGameReport(plugName, eventKey, eventValue);
        } catch (Exception e) {
            MLog.e("飞天关键事件 数据上报异常 gameReport：", e);
            ShushuLogHelper.getInstance().logDataReportError("flyingReport",message,"飞天关键事件 数据上报异常flyingReport：" + e.getMessage());
        }
    }

    /**
     * Normal reports keep ShushuReportPlugin enabled; only the purchase-check paths pass true.
     */
    private void doGameReport(final String plugName, final String gameEventKey, final String value){
        doGameReport(plugName,gameEventKey,value, false);
    }

    /**
     * 数据上报，格式：
     * {"plugName":"ShushuReportPlugin", "eventKey":"loginIn", "eventValue":"{"key1":"value1"...}"}
     *
     * @param plugName     插件名称
     * @param gameEventKey 数据上报事件键
     * @param value        上报数据
     * @param shushuEventSkip 是否跳过数数事件
     */
    private void doGameReport(final String plugName, final String gameEventKey, final String value, boolean shushuEventSkip) {
        if (PreCheck.isAnyBlankOrNull(plugName)) {
            MLog.d("传入上报渠道为空，不执行上报");
            return;
        }
        // 渠道名为 all，全渠道上报
        if ("all".equals(plugName)) {
            // An empty plugName was already dropped above. With "all", only AppsflyerLogPlugin and
            // FirebasePlugin among the cached event plugins receive the event, and
            // ShushuReportPlugin is never included. Any other name is sent to that single plugin.
            MLog.d("firebase和appsflyer渠道上报: " + mPlugs.size());
            for (Plug plug : mPlugs) {
                String name = plug.getPlugName();
                if ("AppsflyerLogPlugin".equals(name) ||
                        "FirebasePlugin".equals(name)) {
                    sendEventToChannel(plug.getPlugName(), gameEventKey, value, shushuEventSkip);
                }
            }
        } else {
            sendEventToChannel(plugName, gameEventKey, value, shushuEventSkip);
        }
    }

    /**
     * 通过插件数据上报至指定渠道
     *
     * @param plugName     渠道插件名称
     * @param gameEventKey 事件键
     * @param value        事件值
     */
    private void sendEventToChannel(String plugName, String gameEventKey, String value, boolean shushuEventSkip) {
        // 数数插件使用异步调用
        try {
            // When shushuEventSkip is true, ShushuReportPlugin gets nothing, while every other
            // plugin still gets a synchronous eventReport. Errors are caught here, so one failing
            // plugin does not stop the "all" loop in doGameReport.
            if ("ShushuReportPlugin".equalsIgnoreCase(plugName)) {
                if (!shushuEventSkip) {
                    PlugRouter.getRouter().executeSDKFuncAsync(null, plugName, "gameReport", gameEventKey, value);
                }
            } else {
                PlugRouter.getRouter().executeSDKFuncSync(plugName, "eventReport", gameEventKey, value);
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * 市场投放数据上报至数数
     *
     * @param plugName     市场插件名称
     * @param gameEventKey 事件键
     * @param value        事件值
     */
    @SuppressWarnings("unchecked")
    private void trackMarketingToShushu(String plugName, String gameEventKey, String value) {
        try {
            // Only an explicit switch value of "0" turns the mirror off; a missing marketing
            // config lets it run.
            MarketingConfig marketingConfig = (ConfigService.getService().getConfigInfo()
                    .getMarketingConfig());
            if (marketingConfig != null ? ("0".equals(marketingConfig.getReportToShushuSwitch())) : false) {
                return;
            }
            String projectIds = null;
            // 渠道名为 all，全渠道上报
            if ("all".equals(plugName)) {
                // For "all", projectIds becomes a JSON object that maps each cached plugin's name
                // to its getProjectId result, rewritten after each entry. For a single plugin it
                // is that result's string form, which is "null" when the result is null.
                Map<String, Object> pMap = new HashMap<>();
                for (Plug plug : mPlugs) {
                    String name = plug.getPlugName();
                    pMap.put(name, PlugRouter.getRouter()
                            .executeSDKFuncSync(name, "getProjectId"));
                    projectIds = (GsonUtils.toJson(pMap));
                }
            } else {
                projectIds = ("" + PlugRouter.getRouter().executeSDKFuncSync(plugName, "getProjectId"));
            }

            Map<String, String> map = new HashMap<>();
            map.put("marketPluginName", plugName);
            map.put("marketEventName", gameEventKey);
            map.put("marketEventValue", value);
            map.put("marketProjectId", projectIds);
            map.put("marketPackageName", BaseFramework.getInstance().getHostContext().getPackageName());
            // The mirror is sent as an sdkMarketing event through ShushuReportPlugin's sdkReport.
            // Catching Throwable keeps a failure here from stopping the report that follows in
            // gameReport.
            PlugRouter.getRouter()
                    .executeSDKFuncAsync(null, "ShushuReportPlugin"
                            , "sdkReport", "sdkMarketing", GsonUtils.toJson(map));
        } catch (Throwable e) {
            MLog.e("trackMarketingToShushu failed ", e);
        }
    }

    /**
     * True only for type 5 (Purchase) sent to a plugin other than ShushuReportPlugin, with the
     * plugin name matched ignoring case.
     */
    private boolean isNeedFlyingPayPerf(String type, String plugName) {
        if (!ReportEventType.GAME_PURCHASE.equals(type)) {
            return false;
        }
        if ("ShushuReportPlugin".equalsIgnoreCase(plugName)) {
            return false;
        }
       return true;
    }

    private void checkPay(String plugName, String originalEventName, String originalValue, String userId
            , String price, String currency, String purchaseTime) {
        // Asks FlyingPayPerfPlugin to check the purchase using the user id, the price in major
        // units, the currency and the current time. dealCheckPayResult then decides from the
        // result what is finally reported.
        PlugRouter.getRouter().executeSDKFuncAsync(new OptCallBack() {
            @Override
            public void onComplete(Object o, Object... objects) {
                // {"status": "","eventKey":"","price":"","currency":"","message":"","flyingResult":""}
                Map<String, String> checkResultMap = null;
                try {
                    // The result is read from its string form as a flat string map. Malformed JSON
                    // or a null or empty result leaves checkResultMap null, which dealCheckPayResult
                    // treats as a failed check, so the original event is reported. A blank
                    // currency in the result is filled with the order's currency.
                    checkResultMap = GsonUtils.gson()
                            .fromJson("" + o, new TypeToken<Map<String, String>>() {
                            }.getType());
                    // 如果币种是空，使用原始币种
                    if (checkResultMap != null && PreCheck.isAnyBlankOrNull(checkResultMap.get("currency"))) {
                        checkResultMap.put("currency", currency);
                    }
                } catch (JsonSyntaxException e1) {
                    MLog.e(e1);
                }
                dealCheckPayResult(checkResultMap, plugName, originalEventName, originalValue);
            }

            @Override
            public void onError(Throwable throwable) {
                MLog.d("fly check onError: "+throwable);
                // A failed check still reports the original event, with ShushuReportPlugin
                // skipped.
                doGameReport(plugName, originalEventName, originalValue, true);
            }
        },"FlyingPayPerfPlugin", "check",userId,price,currency,purchaseTime);
    }

    private void flyingKeyEventSendBack(String plugName, String gameEventKey
          , String eventValue, String userId, String purchaseTime){
        // Falls back to the logged-in user's id when the event carried none.
        if (PreCheck.isAnyBlankOrNull(userId)) {
            userId = UserManager.getInstance().getLoginUser().getUserId();
        }
        // The send-back result is only logged; nothing else depends on it.
        PlugRouter.getRouter().executeSDKFuncAsync(new OptCallBack() {
            @Override
            public void onComplete(Object o, Object... objects) {
                MLog.e("FlyingSendBackPlugin:"+o);
            }

            @Override
            public void onError(Throwable throwable) {
                MLog.e(throwable);
            }
        },"FlyingSendBackPlugin","sendBackStart",userId,eventValue,purchaseTime);
    }

    // 根据飞天校验结果上报事件：status 为 1 时使用返回的事件名、价格和币种上报，否则按原始内容上报
    private void dealCheckPayResult(Map<String, String> checkResultMap, String plugName, String originalEventName, String originalValue) {
        //api返回结果
        String resultStatus = "";
        // errorMessage and flyingResult come from the check result and are recorded through
        // payPerfReport at the end, whichever branch was taken.
        String errorMessage="";
        String flyingResult = "";
        //上报的值：成功，为换包/仅上报，失败，为默认
        String reportEventName = originalEventName;
        String reportValue = originalValue;

        try {
            if (checkResultMap!=null && !checkResultMap.isEmpty()) {
                resultStatus = checkResultMap.get("status");
                errorMessage = checkResultMap.get("message");
                flyingResult = checkResultMap.get("flyingResult");
                // Only status 1 rewrites the event. Any other status, a null or empty result, or
                // an exception reports the original name and value.
                if ("1".equals(resultStatus)) {
                    String priceFly = "";
                    Map<String, String> reportEventValueMap = new HashMap<>();
                    //将原始value反序列化为map<String,String>
                    JSONObject object = new JSONObject(originalValue);
                    // Values are flattened with optString, so nested objects or arrays become
                    // their JSON text and numbers become strings in the rewritten value.
                    Iterator<String> iterator = object.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        reportEventValueMap.put(key, object.optString(key));
                    }
                    //从checkResultMap中取出换包后的事件名
                    reportEventName = checkResultMap.get("eventKey");

                    //api返回币种不为空时替换原始币种
                    if (!PreCheck.isAnyBlankOrNull(checkResultMap.get("currency"))) {
                        // The old currency is kept under ltOriginalCurrency. If the event had
                        // none, String.valueOf stores the text "null".
                        reportEventValueMap.put("ltOriginalCurrency",String.valueOf(reportEventValueMap.get("currency")));
                        reportEventValueMap.put("currency",checkResultMap.get("currency"));
                    }
                    try {

                        //价格乘以100转为整数
                        if (!PreCheck.isAnyBlankOrNull(checkResultMap.get("price"))) {
                            priceFly = checkResultMap.get("price");
                            int priceInt;
                            // intValue drops any fraction after scaling by 100, so both "4.99" and
                            // "4.999" become 499. A malformed price throws NumberFormatException,
                            // which leaves price and ltOriginalPrice untouched.
                            priceInt = (new BigDecimal(priceFly))
                                    .multiply(new BigDecimal(100))
                                    .intValue();
                            MLog.d("付费优化价格处理 priceFly=" + priceFly + " , priceInt=" + priceInt);
                            // ltOriginalPrice ->  price  |   price -> priceInt
                            priceFly = String.valueOf(priceInt);
                        }

                        if (!PreCheck.isAnyBlankOrNull(priceFly)) {
                            // The event's price is kept under ltOriginalPrice and replaced by the
                            // scaled integer. For example, an order price of "499" with a check
                            // price of "5.49" ends as ltOriginalPrice 499 and price 549.
                            reportEventValueMap.put("ltOriginalPrice",String.valueOf(reportEventValueMap.get("price")));
                            reportEventValueMap.put("price",priceFly);
                        }

                    } catch (NumberFormatException e) {
                        MLog.e(e);
                    }
                    reportValue = GsonUtils.toJson(reportEventValueMap);
                    MLog.d("fly report before, originalEventName: " + originalEventName + ", originalValue: " + originalValue);
                    MLog.d("fly report after, reportEventName: " + reportEventName + ", reportValue: " + reportValue);
                    // The event name comes from the check result. If it is blank, nothing is
                    // reported and the reason is appended to errorMessage. Otherwise the rewritten
                    // event is sent with ShushuReportPlugin skipped.
                    if (!PreCheck.isAnyBlankOrNull(reportEventName)) {
                        doGameReport(plugName, reportEventName, reportValue, true);
                    } else {
                        errorMessage = errorMessage + "：eventKey为空";
                    }
                } else {
                    //上报失败标识时上报时不进行转换，直接上报
                    doGameReport(plugName, originalEventName, originalValue, true);
                }
            } else {
                errorMessage = "";
                //上报失败标识时上报时不进行转换，直接上报
                doGameReport(plugName, originalEventName, originalValue, true);
            }
        } catch (Exception e) {
            MLog.e(e);
            //将修改前的值进行上报
            doGameReport(plugName, originalEventName, originalValue, true);
        }

        // Runs after every branch, including the exception path. reportEventName and reportValue
        // hold rewritten values only if the status 1 branch got far enough to set them.
        ShushuLogHelper.getInstance().payPerfReport(plugName, reportEventName, reportValue, flyingResult, errorMessage, originalEventName, originalValue, null);
    }
}
