/*
 * Looks an order up on the pay server (or its backup domains) by its SDK order number, for the
 * purchase reports: the order's price (in cents), currency and pay channel.
 */
package com.melleria.sdk.utils;

import com.melleria.base.ConfigService;
import com.melleria.base.constant.HttpStatusCodes;
import com.melleria.base.http.DomainRaceHelper;
import com.melleria.base.utils.AesUtil;
import com.melleria.sdk.bean.OrderInfoBean;
import com.melleria.sdk.constant.OverseaNetAPI;
import com.melleria.sdk.env.UrlManager;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.http.HttpUtils;
import com.melleria.sdk.http.callback.StringCallback;
import com.melleria.sdk.log.MLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfoProvider {

    private static final OrderInfoProvider INSTANCE = new OrderInfoProvider();

    public static OrderInfoProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Answers the order, or null when the server knows none (a status other than "1"); onError
     * when the server is not reached or its reply is not JSON.
     */
    public void fetchOrderInfoById(String orderId, OptCallBack<OrderInfoBean> callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("game", ConfigService.getService().getGameInfo().getGame());
        params.put("channelNo", ConfigService.getService().getGameInfo().getChannel());
        params.put("orderId", orderId);
        DomainRaceHelper.getInstance().supportBackupDomainsRequestForBusiness(HttpUtils.postJson()
                .url(UrlManager.getPayDomain() + OverseaNetAPI.COMMON_QUERY_ORDER_INFO_API)
                .json(AesUtil.encrypt(GsonUtils.toJson(params))), new StringCallback() {
            @Override
            protected void onSuccess(String body) {
                MLog.d("order " + orderId + ": " + body);
                try {
                    JSONObject reply = new JSONObject(body);
                    JSONObject data = reply.optJSONObject("data");
                    callBack.onComplete(HttpStatusCodes.STATUS_SUCCESS.equals(reply.optString("status")) && data != null
                            ? GsonUtils.fromJson(data.toString(), OrderInfoBean.class) : null);
                } catch (JSONException e) {
                    callBack.onError(e);
                }
            }

            @Override
            protected void onFail(int code, Throwable throwable) {
                callBack.onError(throwable);
            }
        });
    }
}
