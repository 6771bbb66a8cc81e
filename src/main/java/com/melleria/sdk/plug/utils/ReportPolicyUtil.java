/*
 * Policy reports are posted as JSON to the login domain, and failed ones are parked in the
 * OVERSEA_POLICY_TAGS_FILE preferences. reportSeaPolicy and reportDisagreeSeaPolicy build a
 * parameter map with getParams and hand it to report, which enqueues the request. Its callback
 * either marks the agreement as done or appends the map to the JSON list stored under the kind's
 * fail key. reportFailSeaPolicy later empties that key and runs every stored map through report
 * again, so an entry that fails again lands back in the list.
 */
package com.melleria.sdk.plug.utils;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.melleria.base.ConfigService;
import com.melleria.base.constant.HttpStatusCodes;
import com.melleria.base.utils.PreCheck;
import com.melleria.base.utils.SPUtils;
import com.melleria.sdk.base.account.UserManager;
import com.melleria.sdk.constant.OverseaBaseConstant;
import com.melleria.sdk.env.UrlManager;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.http.HttpUtils;
import com.melleria.sdk.http.callback.StringCallback;
import com.melleria.sdk.log.MLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reports a user's consent to the policies ("agree") and its withdrawal ("withdraw") to the login
 * server. An agreement is sent once per user: a success marks policyReport_<userId>. A report that
 * fails is kept, by kind, and sent again by reportFailSeaPolicy.
 */
public class ReportPolicyUtil {

    /**
     * Appended to UrlManager.getLoginDomain() on every request, including retries.
     */
    private static final String REPORT_POLICY_API = "/sdk/policy/report.do";
    /**
     * The "type" value also picks the fail list and decides whether a success writes the per-user
     * record; every other type, including "withdraw", shares the withdraw list.
     */
    private static final String TYPE_AGREE = "agree";

    /**
     * The holder class is initialised, and the instance built, only on the first call, with JVM
     * class-initialisation locking.
     */
    public static ReportPolicyUtil getInstance() {
        return ReportPolicyUtilHolder.INSTANCE;
    }

    private static class ReportPolicyUtilHolder {
        private static final ReportPolicyUtil INSTANCE = new ReportPolicyUtil();
    }

    private ReportPolicyUtil() {
    }

    /**
     * isFirst adds the language and text of the first-run dialog the user agreed to.
     */
    public void reportSeaPolicy(String userId, boolean isFirst) {
        // Nothing is sent or stored for a blank user id, or when UserManager already reports this
        // user's agreement as done.
        if (PreCheck.isAnyBlankOrNull(userId) || UserManager.getInstance().isSeaPolicyAgreementReport(userId)) {
            return;
        }
        Map<String, String> params = getParams(userId, TYPE_AGREE);
        if (isFirst) {
            LocalLanguageUtil language = LocalLanguageUtil.getInstance();
            params.put("languageCode", language.getFirstPrivacyLanguageCode());
            params.put("languageVersion", language.getFirstPrivacyLanguageVersion());
            params.put("privacyInfo", language.getFirstPrivacyInfo());
        }
        report(params);
    }

    /**
     * Withdrawal has no once-per-user gate, so each call posts a new report; reason is stored in
     * the map as given.
     */
    public void reportDisagreeSeaPolicy(String userId, Activity activity, String reason) {
        if (PreCheck.isAnyBlankOrNull(userId)) {
            return;
        }
        Map<String, String> params = getParams(userId, "withdraw");
        params.put("reason", reason);
        report(params);
    }

    /**
     * Sends again the failed reports of the kind, "agree" or "withdraw".
     */
    public void reportFailSeaPolicy(String kind) {
        String key = getFailKey(kind);
        List<Map<String, String>> list = getFailList(key);
        // Also returns early when the stored value is absent or does not parse, since getFailList
        // turns that into an empty list.
        if (list.isEmpty()) {
            return;
        }
        // Clearing before re-sending lets each retry that fails again append to a fresh list;
        // otherwise the old entries would stay and the failures would be added a second time.
        SPUtils.put(OverseaBaseConstant.OVERSEA_POLICY_TAGS_FILE, key, "");
        for (Map<String, String> params : list) {
            report(params);
        }
    }

    /**
     * "time" is fixed when the map is built; a retry re-sends the stored map, so it keeps the
     * original time.
     */
    private Map<String, String> getParams(String userId, String type) {
        Map<String, String> params = new HashMap<>();
        params.put("game", ConfigService.getService().getGameInfo().getGame());
        params.put("channelNo", ConfigService.getService().getGameInfo().getChannel());
        params.put("userId", userId);
        params.put("type", type);
        params.put("time", String.valueOf(System.currentTimeMillis()));
        return params;
    }

    private String getFailKey(String type) {
        // Any value other than "agree", null included, maps to the withdraw key.
        return TYPE_AGREE.equals(type) ? OverseaBaseConstant.OVERSEA_POLICY_AGREE_REPORT_FAIL_KEY
                : OverseaBaseConstant.OVERSEA_POLICY_WITHDRAW_REPORT_FAIL_KEY;
    }

    private List<Map<String, String>> getFailList(String key) {
        List<Map<String, String>> list = GsonUtils.fromJson(SPUtils.getString(OverseaBaseConstant.OVERSEA_POLICY_TAGS_FILE, key, ""),
                new TypeToken<List<Map<String, String>>>() {
                }.getType());
        // A null parse result becomes a new mutable list, so onFail can always add to it.
        return list == null ? new ArrayList<>() : list;
    }

    private void report(final Map<String, String> params) {
        HttpUtils.postJson()
                .url(UrlManager.getLoginDomain() + REPORT_POLICY_API)
                .json(GsonUtils.toJson(params))
                .enqueue(new StringCallback() {
                    @Override
                    protected void onSuccess(String body) {
                        // A reply that is not a JSON object, or whose status differs from
                        // STATUS_SUCCESS, is handed to onFail with HTTP_OK, so it is queued for
                        // retry like a network failure.
                        Map<?, ?> result = GsonUtils.fromJson(body, Map.class);
                        if (result == null || !HttpStatusCodes.STATUS_SUCCESS.equals(String.valueOf(result.get("status")))) {
                            onFail(HttpURLConnection.HTTP_OK, new IllegalStateException(body));
                        } else if (TYPE_AGREE.equals(params.get("type"))) {
                            // Only a successful agreement writes the prefix-plus-userId flag as
                            // true; a successful withdrawal leaves nothing behind.
                            SPUtils.put(OverseaBaseConstant.OVERSEA_POLICY_TAGS_FILE, OverseaBaseConstant.OVERSEA_POLICY_REPORT_RECORD_PREFIX + params.get("userId"), true);
                        }
                    }

                    @Override
                    protected void onFail(int code, Throwable throwable) {
                        MLog.e("ReportPolicyUtil report " + params.get("type") + " failed: " + code, throwable);
                        String key = getFailKey(params.get("type"));
                        // Read, append, write back. For example, with one entry already stored, a
                        // second failure rewrites the key as a two-element JSON array.
                        List<Map<String, String>> list = getFailList(key);
                        list.add(params);
                        SPUtils.put(OverseaBaseConstant.OVERSEA_POLICY_TAGS_FILE, key, GsonUtils.toJson(list));
                    }
                });
    }
}
