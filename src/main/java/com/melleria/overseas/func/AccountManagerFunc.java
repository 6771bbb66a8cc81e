/*
 * Static account entry points marked with AFunc and AFuncMethod. Each one either checks a string
 * switch and stores it, or hands the call straight to a singleton helper. Login views and
 * callbacks go to LoginHelper, and phone and email views go to BindPhoneHelper and
 * SubscribeEmailHelper, with a ShushuLogHelper report after each view is opened. Switch values are
 * the strings "0" and "1"; any other value is rejected without changing state.
 */
package com.melleria.overseas.func;

import com.melleria.base.utils.PreCheck;
import com.melleria.overseas.login.LoginHelper;
import com.melleria.sdk.constant.GlobalVariableHolder;
import com.melleria.sdk.constant.OverseaBaseConstant;
import com.melleria.sdk.constant.OverseaBaseConstant.MainlandIntercept;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.plug.annotation.AFunc;
import com.melleria.sdk.framework.plug.annotation.AFuncMethod;
import com.melleria.sdk.global.SdkConfigManager;
import com.melleria.sdk.helper.BindPhoneHelper;
import com.melleria.sdk.helper.SubscribeEmailHelper;
import com.melleria.sdk.log.MLog;
import com.melleria.sdk.utils.PhoneUtil;
import com.melleria.sdk.utils.ShushuLogHelper;

@AFunc
public class AccountManagerFunc {

    /**
     * 设置是否开启大陆拦截
     * @param policy 0:关闭；1：开启
     */
    @AFuncMethod
    public static String switchMainlandIntercept(String policy){
        MLog.d("调用【switchMainlandIntercept】接口参数: " + policy);
        // Unless the SDK config grants control, the requested policy is ignored and the caller
        // gets the SDK's own setting as "1" or "0".
        if (!SdkConfigManager.getInstance().isGameCanControlIntercept()) {
            MLog.d("游戏未被授权调用【switchMainlandIntercept】控制大陆拦截");
            return SdkConfigManager.getInstance().isSdkOpenMainlandIntercept() ? MainlandIntercept.CHECK_OPEN : MainlandIntercept.CHECK_CLOSE;
        }
        // Calling equals on the literal keeps a null policy from throwing; null, "2" or "" fall
        // through to the final return.
        if (MainlandIntercept.CHECK_CLOSE.equals(policy)) {
            PhoneUtil.setCheckSim(false);
            return MainlandIntercept.CHECK_CLOSE;
        }
        else if(MainlandIntercept.CHECK_OPEN.equals(policy)) {
            PhoneUtil.setCheckSim(true);
            return MainlandIntercept.CHECK_OPEN;
        }
        // For an invalid value the caller gets the SDK config's setting, not the value it passed.
        MLog.d("游戏调用【switchMainlandIntercept】接口参数不规范");
        return SdkConfigManager.getInstance().isSdkOpenMainlandIntercept() ? MainlandIntercept.CHECK_OPEN : MainlandIntercept.CHECK_CLOSE;
    }

    /**
     * Silent Login
     * @param policyStr 0:disable；1：enable
     */
    @AFuncMethod
    public static void switchSilentLogin(String policyStr) {
        // parameter error
        if (PreCheck.isAnyBlankOrNull(policyStr) || (!policyStr.equals(OverseaBaseConstant.SILENT_LOGIN_CLOSE) && !policyStr.equals(OverseaBaseConstant.SILENT_LOGIN_OPEN))) {
            // The short-circuit || reaches the equals calls only after the blank-or-null check has
            // passed; a rejected value leaves the previous silent-login status unchanged.
            MLog.e("调用【switchSilentLogin】接口参数非法！");
            return;
        }
        // set state
        GlobalVariableHolder.getInstance().setSilentLoginStatus(policyStr);
    }

    @AFuncMethod
    public static void showAccountCenter(){
        LoginHelper.getInstance().accountCenter();
    }

    /**
     * Deprecated, but still exposed and still forwarding to LoginHelper.
     */
    @AFuncMethod
    @Deprecated
    public static void showSwitchAccountView(){
        LoginHelper.getInstance().showSwitchAccountView();
    }


    /**
     * 切换账号
     * @param cfg
     */
    @AFuncMethod
    public static void switchAccount(String cfg){
        // The cfg string is passed through without parsing; its format is up to LoginHelper.
        LoginHelper.getInstance().switchAccount(cfg);
    }

    /**
     * 打开绑定账号视图
     */
    @AFuncMethod
    public static void showBindAccountView() {
        LoginHelper.getInstance().showBindAccountView();
    }

    /**
     * 显示订阅邮件视图
     */
    @AFuncMethod
    public static void showSubscribeEmailView() {
        SubscribeEmailHelper.getInstance().openSubscribeEmailView();
        // The report is sent right after the open call, with no check of the call's outcome.
        ShushuLogHelper.getInstance().reportShowSubscribeEmail();
    }

    /**
     * 显示绑定手机视图
     */
    @AFuncMethod
    public static void showBindPhoneView() {
        BindPhoneHelper.getInstance().openBindPhoneView();
        // Same order as the email view: open first, then report, with no check between them.
        ShushuLogHelper.getInstance().reportShowBindPhone();
    }

    /**
     * 设置绑定手机监听
     * @param optCallBack
     */
    @AFuncMethod
    public static void setBindPhoneListener(OptCallBack optCallBack, Object... params) {
        // Only the callback is used; the params are ignored.
        BindPhoneHelper.getInstance().setBindCallback(optCallBack);
    }

    /**
     * 设置账号绑定监听
     * @param optCallBack
     * @param params
     */
    @AFuncMethod
    public static void setBindAccountListener(OptCallBack optCallBack, Object... params) {
        // This listener is held by LoginHelper and is separate from the phone-binding callback
        // held by BindPhoneHelper.
        LoginHelper.getInstance().setBindCallback(optCallBack);
    }
}
