/*
 * Sends encrypted charge-failure reports for the logged-in user to the SDK log host. The
 * constructor runs once, when the singleton is first obtained, and picks the host (a configured
 * value wins over the plugin default) and the report switch. Game, channel, SDK version and
 * language are captured by field initializers at that same moment. payFailReport checks the
 * switch, the login and the login channel type, then builds the event body, encrypts its JSON with
 * AesUtil and posts it asynchronously, only logging the response or the error.
 */
package com.melleria.sdk.helper;

import android.app.Activity;

import com.melleria.base.BaseManager;
import com.melleria.base.ConfigService;
import com.melleria.base.IConfig;
import com.melleria.base.entity.PayReportConfig;
import com.melleria.base.entity.SdkDomainConfig;
import com.melleria.base.utils.AesUtil;
import com.melleria.base.utils.DateUtil;
import com.melleria.base.utils.PreCheck;
import com.melleria.sdk.base.account.UserManager;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.framework.plug.PlugRouter;
import com.melleria.sdk.global.SdkConfigManager;
import com.melleria.sdk.http.HttpUtils;
import com.melleria.sdk.http.callback.StringCallback;
import com.melleria.sdk.log.MLog;
import com.melleria.sdk.utils.LocalizationLanguageUtil;
import com.melleria.sdk.utils.PhoneUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 支付错误日志上报 帮助类
 *
 *
 */
public class PayReportMailHelper {

    private static final String TAG = "PayReportHelper";
    /**
     * Applied to both the read timeout and the connect timeout.
     */
    private static final int REQUEST_TIME_OUT = 5000;
    private static final String CHARGE_FAIL_EVENT = "charge_fail";
    private static final String PAY_FAIL_REPORT_API = "/api/sdklog/charge_fail";
    /**
     * 日志上报开关 默认开
     */
    private boolean mReportSwitch = true;


    /**
     * sdk:host
     */
    private String mSdkLogosUrl;

    /**
     * 游戏名称
     */
    private final String mGame = ConfigService.getService().getGameInfo().getGame();

    /**
     * 渠道号
     */
    private final String mChannel = ConfigService.getService().getGameInfo().getChannel();

    /**
     * Field initializers run before the constructor body, so these values are fixed once the
     * singleton is created.
     */
    private final String mSdkVersion = ConfigService.getService().getGameInfo().getSdkVer();


    /**
     * The language is captured once, so a later language switch is not reflected in reports.
     */
    private final String mSdkLangCode = LocalizationLanguageUtil.getInstance().getCurrentLanguage();


    /**
     * String.valueOf turns a null plugin result into the text "null", so mSdkLogosUrl is never
     * null.
     */
    private PayReportMailHelper() {
        //默认公司化域名
        mSdkLogosUrl = String.valueOf(PlugRouter.getRouter().executeSDKFuncSync("CompanyentityPlugin", "getSdkLogosUrl"));
        // 获取配置信息
        IConfig configInfo = ConfigService.getService().getConfigInfo();
        if (configInfo == null) {
            // Without config, the plugin host is kept and reporting stays on.
            return;
        }
        SdkDomainConfig sdkDomainConfig = configInfo.getSdkDomainConfig();
        if (sdkDomainConfig != null && !PreCheck.isAnyBlankOrNull(sdkDomainConfig.getSdkLogosUrl())) {
            mSdkLogosUrl = sdkDomainConfig.getSdkLogosUrl();
        }
        PayReportConfig payReportConfig = configInfo.getPayReportConfig();
        if (payReportConfig != null && !PreCheck.isAnyBlankOrNull(payReportConfig.getReportMailSwitch())) {
            // Reporting is turned off only by a non-blank value other than "1", such as "0"; a
            // missing or blank value leaves it on.
            if (!"1".equals(payReportConfig.getReportMailSwitch())) {
                mReportSwitch = false;
            }
        }
    }

    /**
     * 单例类
     */
    private static class PayReportHelperHolder {

        private static final PayReportMailHelper INSTANCE = new PayReportMailHelper();

    }

    /**
     * 获取实例对象
     *
     * @return PayReportMailHelper
     */
    public static PayReportMailHelper getInstance() {
        return PayReportMailHelper.PayReportHelperHolder.INSTANCE;
    }

    /**
     * 充值失败上报
     *
     * @param leitingNo    订单号
     * @param reportReason 失败原因
     * @param content      附加内容(为空时不上报该字段)
     */
    public void payFailReport(String leitingNo, String reportReason, String content) {

        if (!mReportSwitch) {
            MLog.w(TAG, "充值失败上报功能已关闭");
            return;
        }

        try {

            final UserBean userBean = UserManager.getInstance().getLoginUser();

            if (userBean == null) {
                MLog.d(TAG, "用户未登录，不进行上报");
                return;
            }

            // Nothing is sent until a channel type has been set through
            // SdkConfigManager.setLoginChannelType.
            String channelType = SdkConfigManager.getInstance().getLoginChannelType();
            if (PreCheck.isAnyBlankOrNull(channelType)) {
                MLog.d(TAG, "用户 登录渠道类型为空不进行上报");
                return;
            }

            String userId = userBean.getUserId();
            // Uses the device's current local time at second precision.
            String eventTime = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
            // If getMainActivity returns null, getPackageName below throws, and the catch at the
            // end drops the report.
            Activity activity = BaseManager.getInstance().getMainActivity();

            // Plain concatenation: a host H gives H/api/sdklog/charge_fail, and any trailing slash
            // in H is kept, producing a double slash.
            String urlStr = mSdkLogosUrl + PAY_FAIL_REPORT_API;

            Map<String, Object> bodyMap = new HashMap<>();
            bodyMap.put("event", CHARGE_FAIL_EVENT);
            bodyMap.put("eventTime", eventTime);
            bodyMap.put("game", mGame);
            bodyMap.put("channelType", channelType);
            bodyMap.put("channelNo", mChannel);
            bodyMap.put("userId", userId);
            bodyMap.put("leitingNo", leitingNo);
            bodyMap.put("reason", reportReason);
            bodyMap.put("model", PhoneUtil.getDeviceMODEL());
            bodyMap.put("sdkVersion", mSdkVersion);
            bodyMap.put("osVer", PhoneUtil.getOsVersion());
            bodyMap.put("packageName", activity.getPackageName());

            if (!PreCheck.isAnyBlankOrNull(content)) {
                bodyMap.put("content", content);
            }
            bodyMap.put("sdkLanguage", mSdkLangCode);

            // Logs the body before encryption, including the user id and order number.
            MLog.d(TAG, "充值失败上报加密前》" + bodyMap);

            // 加密
            String dataBody = AesUtil.encrypt(GsonUtils.toJson(bodyMap));

            // 发起请求
            HttpUtils.postJson()
                    .url(urlStr)
                    .readTimeOut(REQUEST_TIME_OUT)
                    .connectTimeOut(REQUEST_TIME_OUT)
                    .json(dataBody)
                    .enqueue(new StringCallback() {
                        // Neither the response nor a failure triggers a retry; both are only
                        // logged.
                        @Override
                        protected void onSuccess(String result) {
                            MLog.d(TAG, "充值失败上报返回数据》" + result);
                        }

                        @Override
                        protected void onFail(int code, Throwable exception) {
                            MLog.e(TAG, "充值失败上报错误》" + exception.getMessage());
                        }
                    });

        } catch (Exception e) {
            // Any exception, including one from encryption or from building the body, is logged
            // and the report is dropped.
            MLog.d(TAG, "payFailReport异常》" + e);
        }
    }
}
