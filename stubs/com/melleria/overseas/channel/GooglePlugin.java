/*
 * Stand-in for the Google plug, which wraps the Google sign-in (see StandInChannelPlug) and the
 * Google Play store's billing. No store is here, so nothing is ever bought: the products asked
 * for are listed from the request, and a purchase never completes.
 */
package com.melleria.overseas.channel;

import com.melleria.sdk.constant.OverseaNetAPI;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.plug.annotation.APlug;
import com.melleria.sdk.framework.plug.annotation.APlugFunc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@APlug(name = "GooglePlugin", category = "LOGIN_CATEGORY", priority = 1)
public class GooglePlugin extends StandInChannelPlug {

    public GooglePlugin() {
        super("1", OverseaNetAPI.GOOGLE_LOGIN_VERIFY_API, "Google");
    }

    /**
     * Purchases made outside the game and not yet delivered: none, as nothing is bought.
     */
    @APlugFunc
    public void queryOutAppProducts(OptCallBack callBack) {
        callBack.onComplete(reply("1", "no out-of-app purchases", new ArrayList<>()));
    }

    /**
     * Answers status "2" with the game's request as data.
     */
    @APlugFunc
    public void pay(OptCallBack callBack, Object... params) {
        Object request = params.length > 0 ? params[0] : null;
        callBack.onComplete(reply("2", "purchase not completed", request));
    }

    /**
     * Lists {"productId"} for each id asked for: a param is a JSON array of ids or a comma list.
     */
    @APlugFunc
    public void getProductByIds(OptCallBack callBack, Object... params) {
        List<Map<String, String>> products = new ArrayList<>();
        for (Object param : params) {
            String text = String.valueOf(param).trim();
            List<?> ids = text.startsWith("[") ? GsonUtils.fromJson(text, List.class) : null;
            for (Object id : ids != null ? ids : Arrays.asList(text.split(","))) {
                Map<String, String> product = new HashMap<>();
                product.put("productId", String.valueOf(id).trim());
                products.add(product);
            }
        }
        callBack.onComplete(reply("1", "products", products));
    }

    @APlugFunc
    public void fetchProductsByIds(OptCallBack callBack, Object... params) {
        getProductByIds(callBack, params);
    }

    private static String reply(String status, String message, Object data) {
        Map<String, Object> map = new HashMap<>();
        map.put("status", status);
        map.put("message", message);
        map.put("data", data);
        return GsonUtils.toJson(map);
    }
}
