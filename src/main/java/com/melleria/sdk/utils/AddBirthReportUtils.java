/*
 * Sends a birth-year report to a server with bounded retries, builds the signed parameters for
 * that report, and keeps a stored list of payloads that failed. Callers build the map with
 * getAddBirthReportParams and pass it to report through the shared instance. The outcome comes
 * back as a plain string through SingleCall. Failed payloads can be appended with saveFailData,
 * read back for resending with getFailData, and wiped with cleanFailData. All three share one JSON
 * array kept through SPUtils under one file name and key.
 */
package com.melleria.sdk.utils;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.melleria.base.constant.HttpStatusCodes;
import com.melleria.base.utils.AesUtil;
import com.melleria.base.utils.MD5Util;
import com.melleria.base.utils.PreCheck;
import com.melleria.base.utils.SPUtils;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.framework.callback.SingleCall;
import com.melleria.sdk.http.Call;
import com.melleria.sdk.http.Callback;
import com.melleria.sdk.http.HttpUtils;
import com.melleria.sdk.http.Response;
import com.melleria.sdk.log.MLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AddBirthReportUtils {

    /**
     * saveFailData, getFailData and cleanFailData must all use this key and the same file name, or
     * they would not see one shared list.
     */
    private final String SAVE_FAIL_DATA_KEY = "fail_report_data";

    /**
     * Retry budget handed to the first doReport call. Each failure retries with one less, and only
     * a failure that arrives with 0 ends the chain, so 3 allows up to four requests (3, 2, 1, 0).
     */
    private static int TIMES_PUSH = 3;

    /**
     * The holder class is initialised by the JVM once, on first use, so every caller shares this
     * one instance.
     */
    public static AddBirthReportUtils getInstance() {
        return AddBirthReportUtilHolder.INSTANCE;
    }

    private static class AddBirthReportUtilHolder {
        private static final AddBirthReportUtils INSTANCE = new AddBirthReportUtils();
    }

    private static ExecutorService mExecutor;

    private AddBirthReportUtils() {
        mExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * 上报的接口地址
     *
     * @param url      addBirth api
     * @param params   参数
     * @param callable 上报结果回调
     */
    public void report(final String url, final Map<String, Object> params, final SingleCall<String> callable) {
        doReport(url, params, TIMES_PUSH, callable);
    }

    /**
     * Posts asynchronously and recurses from its own callbacks on a transport failure or a
     * non-success status. Every outcome ends in one callable.call.
     */
    private void doReport(final String url, final Map<String, Object> params, final int times, final SingleCall<String> callable) {
        HttpUtils.post()
                .url(url)
                .params(params)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable e) {
                        MLog.e("AddBirthReportUtils | addBirth report _ onError: ", e);
                        if (times < 1) {//上报失败3次, 返回信息, 调用方处理
                            if (callable != null) {
                                callable.call("fail 3 times");
                            }
                        } else {//剩余次数减一后重试
                            doReport(url, params, times - 1, callable);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        String result = response.string();
                        // A blank body is reported as "fail" at once and does not use up the retry
                        // budget.
                        if (PreCheck.isAnyBlank(result)) {
                            MLog.d("AddBirthReportUtils | addBirth report result is null ! ");
                            if (callable != null) {
                                callable.call("fail");
                            }

                        } else {
                            try {
                                // The body is read as a generic map and status is compared by its
                                // string form: "1" is success, and "70013" (record already exists)
                                // is also passed on as success text. Any other status retries.
                                Map json = GsonUtils.gson().fromJson(result, Map.class);
                                String code = String.valueOf(json.get("status"));
                                if (HttpStatusCodes.STATUS_SUCCESS.equals(code)) {
                                    if (callable != null) {
                                        callable.call("success");
                                    }

                                } else if (HttpStatusCodes.RECORD_ALREADY_EXISTS.equals(code)) {//有场景的处理, 用户已经选择该年份 record is exist , success
                                    MLog.d("addBirth report success " + code);
                                    if (callable != null) {
                                        callable.call("record is exist , success ");
                                    }

                                } else {//上报失败, 重试直到次数用完
                                    if (times < 1) {//上报失败3次, 返回信息, 调用方处理
                                        if (callable != null) {
                                            callable.call("fail 3 times");
                                        }
                                        MLog.d("addBirth report fail " + times);
                                        return;
                                    }

                                    doReport(url, params, times - 1, callable);//剩余次数减一后重试
                                }
                            } catch (Exception e) {
                                // Malformed JSON ends here: it is logged and, as a blank body,
                                // reported as "fail" with no retry.
                                MLog.e("AddBirthReportUtils | doReport_onResponse: ", e);
                                if (callable != null) {
                                    callable.call("fail");
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 构建上报服务器的参数
     */
    public static Map<String, Object> getAddBirthReportParams(Context context, String birth, UserBean userBean) {
        try {
            String userName = "";
            if (userBean != null) {
                userName = userBean.getUserName();
            }
            Map<String, Object> params = new HashMap<>();
            // sign is the MD5 of userName, birth and AesUtil.G1() joined in that order, then
            // lowercased, so the server must rebuild it the same way. A null userBean puts an
            // empty userName into both the hash and the params. The method returns null if any
            // step throws.
            String sign = MD5Util.getMd5(userName + birth + AesUtil.G1());
            if (!PreCheck.isAnyBlank(sign)) {
                sign = sign.toLowerCase();
            }
            params.put("username", userName);
            params.put("birth", birth);
            params.put("sign", sign);
            return params;
        } catch (Exception e) {
            MLog.e("AddBirthReportUtil_getAddBirthReportParams_error:", e);
        }
        return null;
    }


    /**
     * 缓存上报失败数据, 每次用户上报的时候, 进行填充, 发送
     *
     * @param data
     */
    public void saveFailData(final String data) {
        // Blank payloads are never stored.
        if (PreCheck.isAnyBlank(data)) {
            return;
        }
        try {
            // Read-modify-write of the whole array: the stored string is parsed, data is appended
            // with duplicates kept, and the list is written back. For example, ["a"] plus "b"
            // becomes ["a","b"].
            String strData = SPUtils.getString("oversea_birth_year_choose_file", SAVE_FAIL_DATA_KEY, "");
            List<String> list = null;
            if (!PreCheck.isAnyBlank(strData)) {
                list = GsonUtils.gson().fromJson(strData, new TypeToken<List<String>>() {
                }.getType());
            }

            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(data);
            SPUtils.put("oversea_birth_year_choose_file", SAVE_FAIL_DATA_KEY, GsonUtils.gson().toJson(list));
        } catch (Exception e) {
            MLog.e(e);
            MLog.e("AddBirthReportUtils_saveFailData_error:", e);
        }

    }

    /**
     * 获取上报失败之后存的失败数据, 重新上报使用
     */
    public List<String> getFailData(final Context context) {
        try {
            // Returns null both when nothing is stored, including after cleanFailData, and when
            // parsing fails. Callers must check for null as well as for an empty list.
            String strData = SPUtils.getString("oversea_birth_year_choose_file", SAVE_FAIL_DATA_KEY, "");
            List<String> list = null;
            if (!PreCheck.isAnyBlank(strData)) {
                list = GsonUtils.gson().fromJson(strData, new TypeToken<List<String>>() {
                }.getType());
            }

            return list;
        } catch (Exception e) {
            MLog.e("AddBirthReportUtils_getFailData_error:", e);
        }
        return null;
    }

    /**
     * 清除缓存的上报失败数据
     */
    public void cleanFailData() {
        // Stores an empty string rather than an empty array; both readers treat the blank value as
        // no data.
        SPUtils.put("oversea_birth_year_choose_file", SAVE_FAIL_DATA_KEY, "");
    }

}
