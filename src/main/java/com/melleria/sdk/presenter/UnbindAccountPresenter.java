/*
 * Runs the unbinding of a third-party login from the current account through a chain of dialogs
 * and network calls. showTipsDialog turns guests away and otherwise shows a risk notice. That
 * notice's agree button posts an encrypted query for bound channels, and the decrypted list fills
 * the unbind dialog. Picking an item opens a confirm dialog whose confirm button runs
 * actionStartAuthorize, which starts the channel plugin with actionUnbind as its callback;
 * actionUnbind then posts the encrypted unbind request. The callbacks reach each other through
 * fields read when they fire, unbindItemBean carries the chosen item between them, and every
 * failure ends in a toast plus a report.
 */
package com.melleria.sdk.presenter;

import android.app.Activity;
import android.widget.Toast;

import com.melleria.base.ConfigService;
import com.melleria.base.constant.HttpStatusCodes;
import com.melleria.base.utils.AesUtil;
import com.melleria.base.utils.PreCheck;
import com.melleria.base.utils.ResUtil;
import com.melleria.sdk.base.account.UserManager;
import com.melleria.sdk.bean.LoginBackBean;
import com.melleria.sdk.constant.OverseaBaseConstant;
import com.melleria.sdk.env.UrlManager;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.callback.SingleCall;
import com.melleria.sdk.framework.plug.PlugRouter;
import com.melleria.sdk.global.SdkConfigManager;
import com.melleria.sdk.http.Call;
import com.melleria.sdk.http.Callback;
import com.melleria.sdk.http.HttpUtils;
import com.melleria.sdk.http.Response;
import com.melleria.sdk.log.MLog;
import com.melleria.sdk.overseaui.base.DialogStack;
import com.melleria.sdk.overseaui.bean.AccountCenterBoundResponse;
import com.melleria.sdk.overseaui.bean.AccountCenterUnbindItemBean;
import com.melleria.sdk.overseaui.dialog.AccountCenterUnbindDialog;
import com.melleria.sdk.overseaui.dialog.OverseaTipsDialog;
import com.melleria.sdk.utils.PhoneUtil;
import com.melleria.sdk.utils.ProgressUtil;
import com.melleria.sdk.utils.SeaResUtil;
import com.melleria.sdk.utils.ShushuLogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one Activity and reuses its risk and guest dialogs across calls, so one instance can serve
 * repeated unbind attempts from the same screen.
 */
public class UnbindAccountPresenter {

    private static final String TAG = "UnbindAccountPresenter";

    /**
     * Context for every dialog, toast and resource lookup; only showTipsDialog checks it for null,
     * so the other entry points assume it is set.
     */
    Activity mActivity;
    /**
     * Built on the first showTipsDialog and reused afterwards; showUnbindDialog, onQueryFailed and
     * clear pop it when DialogStack reports it shown.
     */
    OverseaTipsDialog tipsDialog;
    /**
     * Built anew with each bound list, so the list shown is the one of the latest query.
     */
    AccountCenterUnbindDialog unbindDialog = null;
    OverseaTipsDialog alertDialog = null;

    /**
     * 开启解绑操作（事件）
     */
    private OptCallBack<AccountCenterUnbindItemBean> actionShowConfirmDialog = null;
    /**
     * 在确认开启解绑流程（事件）
     */
    private OptCallBack<AccountCenterUnbindItemBean> actionStartAuthorize = null;
    /**
     * 授权成功后，进行解绑（事件）
     */
    private OptCallBack<String> actionUnbind = null;

    /**
     * 解绑成功后的操作
     */
    private OptCallBack<Integer> actionAfterUnbindSuccess = null;

    /**
     * Set by actionStartAuthorize and read by actionUnbind; actionUnbind always resets it to null,
     * and when it is already null the channel type comes from SdkConfigManager instead.
     */
    private AccountCenterUnbindItemBean unbindItemBean = null;

    public UnbindAccountPresenter(Activity activity) {
        mActivity = activity;

        // 在初始化时就将各事件初始化
        initActionConfirmDialog();
        // The callbacks read each other's fields only when they fire, so this build order does not
        // matter, but all must exist before showUnbindDialog hands actionShowConfirmDialog to the
        // dialog.
        initActionAuthorize();
        initActionUnbind();
    }


    /**
     * 通过调用此接口设置一个解绑成功后的操作
     */
    public void setActionAfterUnbindSuccess(OptCallBack<Integer> actionAfterUnbindSuccess) {
        // Optional; when unset, a successful unbind only reports and pops the dialogs. The Integer
        // it receives is the channel type that was unbound.
        this.actionAfterUnbindSuccess = actionAfterUnbindSuccess;
    }


    public void showTipsDialog() {
        // With no Activity nothing is shown, and a guest gets the abort notice instead of the risk
        // notice.
        if (mActivity == null) return;
        //游客身份不能解绑
        if (OverseaBaseConstant.ACCOUNT_IS_GUEST.equals(UserManager.getInstance().getLoginUser().getIsGuest())) {
            showGuestAbortDialog();
            return;
        }

        // Built once; its agree button starts queryBoundList, which continues asynchronously and
        // shows the list only after the server answers.
        if (tipsDialog == null) {
            tipsDialog = new OverseaTipsDialog(mActivity, true, true);
            // 文本内容
            String title = SeaResUtil.getString("lt_account_unbind_tips_title");
            String content = SeaResUtil.getString("lt_account_unbind_tips");
            String buttonText = SeaResUtil.getString("lt_android_read_and_agree_text");
            tipsDialog.setTitle(title);
            tipsDialog.setMessage(content);
            tipsDialog.setRightButton(buttonText, v -> {
                //查询绑定列表
                queryBoundList();
                //埋点sdk解绑_点击同意解绑风险
                ShushuLogHelper.getInstance().clickReport("同意解绑风险", null, null);
            });
        }

        DialogStack.getInstance().push(tipsDialog, mActivity);
    }

    // 展示解绑列表对话框
    private void showUnbindDialog(List<AccountCenterUnbindItemBean> itemList) {
        unbindDialog = AccountCenterUnbindDialog.createDialog(mActivity, itemList);
        unbindDialog.setCallUnbind(actionShowConfirmDialog);

        // The risk notice is popped first, so the unbind list replaces it instead of stacking
        // above it.
        if (DialogStack.getInstance().isShow(tipsDialog, mActivity)) {
            DialogStack.getInstance().pop(mActivity);
        }
        DialogStack.getInstance().push(unbindDialog, mActivity);
    }

    /**
     * 初始化actionShowConfirmDialog
     */
    private void initActionConfirmDialog() {
        if (actionShowConfirmDialog != null) return;

        actionShowConfirmDialog = new OptCallBack<AccountCenterUnbindItemBean>() {

            @Override
            public void onComplete(AccountCenterUnbindItemBean data, Object... args) {
                // actionStartAuthorize is read from the field at click time and becomes the
                // confirm step of the second dialog.
                showConfirmDialog(data, actionStartAuthorize);
                //埋点sdk解绑_点击解绑
                ShushuLogHelper.getInstance().clickReport("解除绑定", null, null);
            }

            @Override
            public void onError(Throwable throwable) {
                // The code is only shown in the toast; the report carries the throwable's message.
                onUnbindFailed(throwable.getMessage(), "20024");
            }
        };
    }

    // 第一次点击解绑后，再次去确认是否真的要解绑
    // 点击此处再次确认，第二次弹窗
    public void showConfirmDialog(AccountCenterUnbindItemBean itemBean, OptCallBack<AccountCenterUnbindItemBean> callConfirm) {
        // A fresh dialog is built on every call, so no state carries over between items; 5000 goes
        // to setLeftCountDown for the left button.
        OverseaTipsDialog confirmDialog = new OverseaTipsDialog(mActivity, false, false);
        // 文本内容
        String title = SeaResUtil.getString("lt_account_unbind_tips_title");
        String content = SeaResUtil.getString("lt_account_unbind_confirm_msg");
        String leftText = SeaResUtil.getString("lt_other_common_cancel");
        String rightText = SeaResUtil.getString("lt_other_common_ok");
        confirmDialog.setTitle(title);
        confirmDialog.setMessage(content);
        confirmDialog.setLeftCountDown(5000);
        // This button carries the cancel text and only dismisses; the close listener below does
        // the same and sends the same report.
        confirmDialog.setRightButton(leftText, v -> {
            confirmDialog.dismiss();
            //埋点sdk解绑_点击取消
            ShushuLogHelper.getInstance().clickReport("解绑弹窗取消", null, null);
        });
        // This button carries the OK text; it dismisses first and then hands itemBean to
        // callConfirm, which in this class starts channel authorization.
        confirmDialog.setLeftButton(rightText, v -> {
            confirmDialog.dismiss();
            //埋点sdk解绑_解绑弹窗确认
            ShushuLogHelper.getInstance().clickReport("解绑弹窗确认", null, null);
            callConfirm.onComplete(itemBean);
        });
        confirmDialog.setCloseListener(new SingleCall() {
            @Override
            public void call(Object arg) {
                confirmDialog.dismiss();
                //埋点sdk解绑_点击取消
                ShushuLogHelper.getInstance().clickReport("解绑弹窗取消", null, null);
            }
        });

        confirmDialog.show();
        //埋点sdk解绑_解绑二次确认弹窗
        ShushuLogHelper.getInstance().showViewReport("解绑二次确认弹窗", null, null);
    }

    /**
     * 初始化actionStartAuthorize
     */
    private void initActionAuthorize() {
        if (actionStartAuthorize != null) return;

        actionStartAuthorize = new OptCallBack<AccountCenterUnbindItemBean>() {
            @Override
            public void onComplete(AccountCenterUnbindItemBean data, Object... args) {
                // 赋值给全局变量
                unbindItemBean = data;

                // plugName stays empty for any channel type other than 1 or 2, including 4 from
                // the bound list; then no plugin call is made, the failure is shown and reported,
                // and unbindItemBean stays set until the next authorization overwrites it.
                String plugName = "";
                // 第一步 渠道授权
                switch (data.getChannelType()) {
                    case 1:
                        // Google
                        plugName = "GooglePlugin";
                        break;
                    case 2:
                        // Facebook
                        plugName = "FacebookPlugin";
                        break;
                }
                if (!PreCheck.isAnyBlank(plugName)) {
                    // actionUnbind is passed as the callback for the plugin's doSdkUnbindAccount,
                    // so its onComplete receives the plugin result string.
                    PlugRouter.getRouter().executeSDKFuncAsync(actionUnbind, plugName, "doSdkUnbindAccount");
                } else {
                    onError(new Exception("no authorization for channel " + data.getChannelType()));
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // 50002 marks failures reported on this authorization step.
                onUnbindFailed(throwable.getMessage(), "50002");
            }
        };
    }

    /**
     * 初始化actionUnbind
     */
    private void initActionUnbind() {
        if (actionUnbind != null) return;

        actionUnbind = new OptCallBack<String>() {
            @Override
            public void onComplete(String data, Object... args) {
                MLog.d(TAG, "unbind authorize result received");
                // 转换
                LoginBackBean backBean = GsonUtils.fromJson(data, LoginBackBean.class);
                // A null bean ends in failure 70001 without any request. Otherwise the chosen
                // item's type is used, or, with no item, the configured login channel type: "2"
                // parses to 2 and unbinds channel 2.
                if (backBean != null) {
                    try {
                        // 第二步，拿到第三方授权返回信息之后，请求服务端解绑接口
                        UnbindAccountPresenter.this.doUnbindRequest
                                (unbindItemBean == null ?
                                        Integer.parseInt(SdkConfigManager.getInstance().getLoginChannelType()) :
                                        unbindItemBean.getChannelType()
                                        , backBean.getToken());
                        //埋点sdk解绑_unbind_auth -- 授权登录
                        ShushuLogHelper.getInstance().sdkReport("unbind_auth",
                                generateUnbindReportParam("授权登录", "授权登录成功", null, null),
                                null);
                    } catch (NumberFormatException ne) {
                        // Reached when the configured login channel type is not a decimal integer
                        // (null also throws here); it uses the same 70001 code as a failed parse.
                        MLog.e(TAG, ne.toString());
                        onUnbindFailed(SeaResUtil.getString("lt_android_login_auth_fail_msg"), "70001");
                    }

                } else {
                    onUnbindFailed(SeaResUtil.getString("lt_android_login_auth_fail_msg"), "70001");
                }
                // 结束第三方解绑
                unbindItemBean = null;
            }

            @Override
            public void onError(Throwable throwable) {
                // Plugin errors also clear unbindItemBean, so a later answer cannot reuse an item
                // from an earlier attempt.
                onUnbindFailed(throwable.getMessage(), "70001");
                // 结束第三方解绑
                unbindItemBean = null;
            }
        };
    }

    // 查询已绑定的第三方账号列表
    private void queryBoundList() {
        // The progress tip is dismissed first in both callbacks, so every exit path hides it.
        ProgressUtil.showTip(mActivity, "");

        // The four session parameters are serialized to JSON, AES-encrypted and posted to the
        // login domain's bind list endpoint.
        HttpUtils.postJson()
                .url(UrlManager.getLoginDomain() + "/sdk/bind/list.do").json(getEncryptJson(getQueryParams()))
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable e) {
                        ProgressUtil.dismiss();
                        onQueryFailed(e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        ProgressUtil.dismiss();
                        AccountCenterBoundResponse bound = GsonUtils.fromJson(response.string(),
                                AccountCenterBoundResponse.class);

                        // A null parse gives a fixed message, and a status other than "0" reports
                        // the raw body with the HTTP code; both go through onQueryFailed.
                        if (bound == null) {
                            onQueryFailed("/sdk/bind/list.do respond abnormal");
                        } else {
                            if (HttpStatusCodes.STATUS_SUCCESS_NEW.equals(bound.getStatus())) {
                                onQuerySuccess(bound);
                            } else {
                                onQueryFailed(String.format("%s(%d)", response.string(),
                                        response.getResponseCode()));
                            }
                        }
                    }
                });
    }

    private void onQuerySuccess(AccountCenterBoundResponse response) {
        // The bound channels arrive AES-encrypted in encryptedData and are expected to decrypt to
        // a bracketed comma list.
        String result = AesUtil.decrypt(response.getEncryptedData());
        // 如果当前result有效
        if (result.length() > 2 && result.startsWith("[") && result.endsWith("]")) {
            String channelList = result.substring(1, result.length() - 1);
            String[] channels = channelList.split(",");

            List<AccountCenterUnbindItemBean> itemList = new ArrayList<>();
            for (String s : channels) {
                AccountCenterUnbindItemBean item = new AccountCenterUnbindItemBean();
                // Values other than 1, 2 and 4 still add an item, with none of these setters
                // called on it.
                switch (s) {
                    case "1":
                        item.setChannelType(1);
                        item.setStatus(0);
                        item.setIconRes(ResUtil.getResId(mActivity, "drawable", "lt_personalcenter_bind_google"));
                        item.setItemName("Google");
                        break;
                    case "2":
                        item.setChannelType(2);
                        item.setStatus(0);
                        item.setIconRes(ResUtil.getResId(mActivity, "drawable", "lt_personalcenter_bind_facebook"));
                        item.setItemName("Facebook");
                        break;
                    case "4":
                        item.setChannelType(4);
                        item.setStatus(0);
                        item.setIconRes(ResUtil.getResId(mActivity, "drawable", "lt_personalcenter_bind_twitter"));
                        item.setItemName("Twitter");
                        break;
                }
                itemList.add(item);
            }

            //埋点sdk解绑_fetch_bind_list -- 获取已绑定列表
            ShushuLogHelper.getInstance().sdkReport("fetch_bind_list",
                    generateUnbindReportParam("获取已绑定列表", "获取绑定列表成功", result, null)
                    , null);

            showUnbindDialog(itemList);
        } else {
            // The status in this message is "0", since onQuerySuccess is only called for that
            // status.
            onQueryFailed(String.format("%s(%s)", response.getMsg(), response.getStatus()));
        }
    }

    private void onQueryFailed(String errMessage) {
        // The toast always shows the generic network message; errMessage goes only into the report
        // as fail_reason.
        Toast.makeText(mActivity, SeaResUtil.getString("lt_android_network_abnormal_msg"), Toast.LENGTH_LONG).show();

        if (tipsDialog != null && DialogStack.getInstance().isShow(tipsDialog, mActivity)) {
            DialogStack.getInstance().pop(mActivity);
        }

        //埋点sdk解绑_fetch_bind_list -- 获取已绑定列表失败
        ShushuLogHelper.getInstance().sdkReport("fetch_bind_list",
                generateUnbindReportParam(null, "获取绑定列表失败", null, errMessage)
                , null);
    }

    /**
     * 请求解绑接口
     */
    private void doUnbindRequest(final int bindType, String accessToken) {
        ProgressUtil.showTip(mActivity, "");

        // bindType is final and captured by the callback, so it survives actionUnbind clearing
        // unbindItemBean right after this call returns.
        HttpUtils.postJson()
                .url(UrlManager.getLoginDomain() + "/sdk/bind/unbind.do").json(getEncryptJson(getUnbindParams(bindType, accessToken)))
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable e) {
                        ProgressUtil.dismiss();
                        // Transport failures use 30001, the same code as an unparseable response
                        // in onUnbindSuccess.
                        onUnbindFailed(e.getMessage(), "30001");
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        ProgressUtil.dismiss();
                        AccountCenterBoundResponse bound = GsonUtils.fromJson(response.string(),
                                AccountCenterBoundResponse.class);
                        // Every parsed response, null included, goes to onUnbindSuccess, which
                        // checks the status itself.
                        onUnbindSuccess(bindType, bound);
                    }
                });
    }

    /**
     * 解绑请求返回后的处理
     */
    private void onUnbindSuccess(int bindType, AccountCenterBoundResponse bound) {
        // A null parse fails with 30001, and a status other than "0" fails with the server status
        // as the code; for example, status "10" ends the toast with ": 10".
        if (bound == null || !HttpStatusCodes.STATUS_SUCCESS_NEW.equals(bound.getStatus())) {
            onUnbindFailed(
                    bound == null ? "response Serialize Failed." : String.format("%s(%s)", bound.getMsg(), bound.getStatus())
                    , bound == null ? "30001" : bound.getStatus()
            );
            return;
        }

        //埋点sdk解绑_unbind_account -- 解绑成功
        ShushuLogHelper.getInstance().sdkReport("unbind_account",
                generateUnbindReportParam("账号解绑", "解绑成功", null, "")
                , null);

        // 表示确实已经解绑完成
        if (actionAfterUnbindSuccess != null) {
            // The hook runs before clear, so it sees the unbind dialogs still stacked.
            actionAfterUnbindSuccess.onComplete(bindType);
        }
        clear();
    }

    private void onUnbindFailed(String errMessage, String errCode) {
        // The toast ends with the code, e.g. ": 70001", while the report carries errMessage
        // instead.
        Toast.makeText(mActivity, SeaResUtil.getString("lt_account_unbind_failed_msg") + ": " + errCode, Toast.LENGTH_LONG).show();
        //埋点sdk解绑_unbind_account -- 解绑失败
        ShushuLogHelper.getInstance().sdkReport("unbind_account",
                generateUnbindReportParam(null, "解绑失败", null, errMessage)
                , null);
    }

    private void showGuestAbortDialog() {
        if (alertDialog == null) {
            // Cached like tipsDialog; its OK button clears the whole DialogStack, closing whatever
            // else was stacked beneath this notice.
            alertDialog = new OverseaTipsDialog(mActivity, true, false);
            //游客身份不能解绑
            alertDialog.setTitle(SeaResUtil.getString("lt_account_unbind_tips_title"));
            alertDialog.setMessage(SeaResUtil.getString("lt_account_no_unbind_tips") + "\n\n");
            alertDialog.setRightButton(SeaResUtil.getString("lt_other_common_ok"),
                    v -> DialogStack.getInstance().clear()
            );
        }

        DialogStack.getInstance().push(alertDialog, mActivity);
    }

    public static String generateUnbindReportParam(String elementName, String result,
                                                   String bindList, String fail_reason) {
        // Null arguments are left out, so ("授权登录", "授权登录成功", null, null) yields a JSON object with
        // only element_name and result.
        Map<String, String> map = new HashMap<>();
        if (elementName != null) {
            map.put("element_name", elementName);
        }
        if (result != null) {
            map.put("result", result);
        }
        if (bindList != null) {
            map.put("bind_list", bindList);
        }
        if (fail_reason != null) {
            map.put("fail_reason", fail_reason);
        }
        return GsonUtils.toJson(map);
    }

    //region params

    private Map<String, Object> getQueryParams() {
        // Base set of game, channel, user id and login token that both requests send.
        Map<String, Object> map = new HashMap<>();

        map.put("game", ConfigService.getService().getGameInfo().getGame());
        map.put("channelNo", ConfigService.getService().getGameInfo().getChannel());
        map.put("userId", UserManager.getInstance().getLoginUser().getUserId());
        map.put("token", UserManager.getInstance().getLoginUser().getToken());

        return map;
    }

    private Map<String, Object> getUnbindParams(int channelType, String accessToken) {
        // Extends the base set with the channel being unbound, the plugin's token as accessToken,
        // media and device details.
        Map<String, Object> map = new HashMap<>();

        map.put("game", ConfigService.getService().getGameInfo().getGame());
        map.put("channelNo", ConfigService.getService().getGameInfo().getChannel());
        map.put("userId", UserManager.getInstance().getLoginUser().getUserId());
        map.put("token", UserManager.getInstance().getLoginUser().getToken());
        map.put("channelType", channelType);
        map.put("accessToken", accessToken);
        map.put("media", ConfigService.getService().getGameInfo().getMedia());
        map.put("serial", PhoneUtil.getSerialno());
        map.put("area", UserManager.getInstance().getLoginUser().getArea());
        map.put("phoneModel", PhoneUtil.getDeviceMODEL());

        return map;
    }

    private static String getEncryptJson(Map<String, Object> params) {
        // Both requests send this ciphertext as their body instead of plain JSON; the list reply
        // is decrypted with AesUtil as well.
        return AesUtil.encrypt(GsonUtils.toJson(params));
    }

    //endregion params

    private void clear() {
        // Pops only dialogs that DialogStack reports shown: first the unbind list, then the risk
        // notice, which showUnbindDialog normally has already popped.
        if (unbindDialog != null && DialogStack.getInstance().isShow(unbindDialog, mActivity)) {
            DialogStack.getInstance().pop(mActivity);
        }
        if (tipsDialog != null && DialogStack.getInstance().isShow(tipsDialog, mActivity)) {
            DialogStack.getInstance().pop(mActivity);
        }
    }

}
