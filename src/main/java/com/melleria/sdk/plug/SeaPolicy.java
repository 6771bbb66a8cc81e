/*
 * Gates SDK initialization behind a first-run policy consent dialog, and shows the later policy
 * dialogs after login and from the account center. initOnApplication registers an interceptor that
 * loads game info through beforeInit and then calls showPolicyDialog with the first-run type. The
 * dialog's outcome is forwarded to the interceptor's callback. The login event handler and
 * showPolicyDialog share mUserId, and the dialog listeners read it only when they fire, so reports
 * use the id current at tap time rather than at build time. Declining the first-run dialog
 * finishes the activity and exits the process after a delay.
 */
package com.melleria.sdk.plug;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.melleria.base.BaseManager;
import com.melleria.base.ConfigService;
import com.melleria.base.EuropeConsentUtils;
import com.melleria.base.utils.PreCheck;
import com.melleria.base.utils.SPUtils;
import com.melleria.sdk.base.account.UserManager;
import com.melleria.sdk.bean.LoginBean;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.eventbus.MBus;
import com.melleria.sdk.eventbus.MBusEvent;
import com.melleria.sdk.eventbus.Subscribe;
import com.melleria.sdk.eventbus.ThreadMode;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.callback.SingleCall;
import com.melleria.sdk.framework.intercept.InterceptDepatch;
import com.melleria.sdk.framework.plug.Plug;
import com.melleria.sdk.framework.plug.annotation.APlug;
import com.melleria.sdk.framework.plug.annotation.APlugFunc;
import com.melleria.sdk.global.SdkConfigManager;
import com.melleria.sdk.log.MLog;
import com.melleria.sdk.overseaui.base.DialogStack;
import com.melleria.sdk.plug.utils.PolicyUtil;
import com.melleria.sdk.plug.utils.ReportPolicyUtil;
import com.melleria.sdk.plug.view.AccountCenterPrivacyDialog;
import com.melleria.sdk.plug.view.SeaLoginPrivacyProtocolDialog;
import com.melleria.sdk.plug.view.SeaPolicyProtocolsDialog;
import com.melleria.sdk.utils.BusinessUtil;
import com.melleria.sdk.utils.LocalizationLanguageUtil;
import com.melleria.sdk.utils.SeaResUtil;
import com.melleria.sdk.utils.ShushuLogHelper;

/**
 * 政策
 */
@APlug(name = "PolicyPlugin")
public class SeaPolicy extends Plug {
    /**
     * Bound to the main looper, so the delayed dismiss-and-exit in killProcessDelay always runs on
     * the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    //游戏名称
    private String mGameName;
    //Game ID
    private String mGame;
    //渠道号
    private String mChannelNo;
    //Sdk 版本
    private String mSdkVersion;
    //用户 Id
    private String mUserId = "";
    //用户昵称
    private String mUserName = "";
    /**
     * Replaced only when showPolicyDialog receives a non-null UserBean; until then it is an empty
     * instance, never null.
     */
    private UserBean mUserBean = new UserBean();
    //延迟杀进程的时间
    private static final int DELAY_TIME_KILL_PROCESS = 1000;

    @Override
    public void init(Context context) {
        MBus.getDefault().register(this);

    }

    @Override
    public void initOnApplication(Application application) {
        //注册拦截器，在init前拦截，判断是否需要展示欧洲政策弹窗
        InterceptDepatch.intercept().register(8, false, (context, data, callBack) -> {
            // Game info is loaded before the dialog. A failure there is only logged, so the dialog
            // is still shown.
            beforeInit(context);
            // Passes the dialog result straight through to the interceptor's callback. Confirming
            // or an existing consent completes it with "1". Declining never calls it, because the
            // process exits instead.
            OptCallBack adapter = new OptCallBack() {
                @Override
                public void onComplete(Object result, Object... ps) {
                    callBack.onComplete(result, ps);
                }

                @Override
                public void onError(Throwable t) {
                    callBack.onError(t);
                }
            };
            // The context is cast to Activity, so this interceptor assumes it is given an
            // Activity. A null UserBean keeps whatever user fields are already stored.
            showPolicyDialog(adapter, (Activity) context, null, "DIALOG_TYPE_FIRST");
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }


    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Copies name, id, channel and SDK version, each through a fresh getGameInfo call. An
     * exception partway leaves the earlier fields updated and the later ones as they were.
     */
    public void beforeInit(Context context) {
        try {
            mGameName = ConfigService.getService().getGameInfo().getGameName();
            mGame = ConfigService.getService().getGameInfo().getGame();
            mChannelNo = ConfigService.getService().getGameInfo().getChannel();
            mSdkVersion = ConfigService.getService().getGameInfo().getSdkVer();
        } catch (Exception e) {
            MLog.e("SeaPolicy_beforeInit:", e);
        }
    }

    /**
     * eventbus回调
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MBusEvent<LoginBean> event) {
        try {
            // On login, records the user id and calls reportFailSeaPolicy for both the "agree" and
            // "withdraw" kinds, in that order.
            if ("Login_Success".equals(event.getMsgType())) {
                mUserId = event.getData().getUserBean().getUserId();
                ReportPolicyUtil.getInstance().reportFailSeaPolicy("agree");
                ReportPolicyUtil.getInstance().reportFailSeaPolicy("withdraw");
            }

            // Logout resets both ids to empty strings, not null. The account-center cancel
            // listener treats an empty id as blank and only shows a toast.
            if ("Login_Out".equals(event.getMsgType())) {
                mUserName = "";
                mUserId = "";
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }


    /**
     * 弹出政策类弹窗的入口
     *
     * @param callBack
     * @param activity
     * @param userBean
     * @param type
     */
    @APlugFunc(value = "showDialog")
    public void showPolicyDialog(OptCallBack callBack, Activity activity, UserBean userBean, String type) {
        try {
            // With a null userBean, the id stays whatever the last login event or earlier call
            // stored. This is the case for the interceptor path.
            if (userBean != null) {
                mUserBean = userBean;
                mUserId = userBean.getUserId();
            }
            MLog.d("MelleriaSDKLogin", "showPolicyDialog: " + mUserId + "  ,tag: " + type);
            // Types are compared with equals on the constant. A null or unknown type falls through
            // every branch without showing anything or calling the callback.
            if ("DIALOG_TYPE_FIRST".equals(type)) {//欧洲政策弹窗
                //判断是否需要弹政策
                if (!UserManager.getInstance().isSeaFirstPolicyExist(activity)) {
                    //sdk初始化时弹政策
                    SeaPolicyProtocolsDialog dialog = new SeaPolicyProtocolsDialog(activity);
                    // Confirming reports the agreement, marks this session as having shown the
                    // policy, and persists a flag in oversea_policy_tags_file. It completes with
                    // "1" before dismissing, so the callback runs while the dialog is still up.
                    dialog.setConfirmListener(new SingleCall() {
                        @Override
                        public void call(Object param) {
                            ShushuLogHelper.getInstance().reportAgreeFirstPolicy();
                            SdkConfigManager.getInstance().setThisTimeShowSeaPolicy(true);
                            SPUtils.put("oversea_policy_tags_file", "oversea_first_policy_is_dialog_exist", true);
                            if (callBack != null) {
                                callBack.onComplete("1");
                            }
                            dialog.dismiss();
                        }
                    });
                    // Cancel schedules the delayed exit. The dialog stays visible until the
                    // handler fires DELAY_TIME_KILL_PROCESS milliseconds later.
                    dialog.setCancelListener(new SingleCall() {
                        @Override
                        public void call(Object param) {
                            killProcessDelay(activity, dialog);
                        }
                    });
                    // The back listener routes to the same delayed exit as the cancel button.
                    dialog.setCancelable(true);
                    dialog.setBackListener(new SingleCall() {
                        @Override
                        public void call(Object param) {
                            killProcessDelay(activity, dialog);
                        }
                    });
                    // After showing, stores the current language code, that language's version and
                    // the read-protocol tip text as the first-privacy details, then reports that
                    // the dialog was displayed.
                    dialog.show();
                    //更新欧洲政策弹窗信息
                    String language = LocalizationLanguageUtil.getInstance().getCurrentLanguage();
                    String version = LocalizationLanguageUtil.getInstance().getCurrentVersion(language);
                    LocalizationLanguageUtil.getInstance().setFirstPrivacyLanguageVersion(version);
                    LocalizationLanguageUtil.getInstance().setFirstPrivacyLanguageCode(language);
                    String tips = SeaResUtil.getString("lt_privacy_common_read_protocol");
                    LocalizationLanguageUtil.getInstance().setFirstPrivacyInfo(tips);

                    ShushuLogHelper.getInstance().showFirstPolicyDialogReport();
                } else {
                    // Consent already recorded: completes at once with the same "1" that
                    // confirming gives, so callers cannot tell the two apart.
                    if (callBack != null) {
                        callBack.onComplete("1");
                    }
                }
            } else if ("DIALOG_TYPE_AFTER_LOGIN".equals(type)) {//欧洲政策二次弹窗
                //登录后弹政策
                EuropeConsentUtils.openCmpDialog(new OptCallBack() {
                    @Override
                    public void onComplete(Object result, Object... ps) {
                        // Runs only after the consent dialog completes; the login policy dialog is
                        // built here, inside that callback.
                        MLog.d("MelleriaSDKLogin", "openCmpDialog onComplete: 登录后隐私协议弹窗显示");
                        SeaLoginPrivacyProtocolDialog dialog = new SeaLoginPrivacyProtocolDialog(activity);
                        dialog.setConfirmListener(new SingleCall() {
                            @Override
                            public void call(Object param) {
                                // Reports with isFirst false, pops this dialog from DialogStack,
                                // then completes with null rather than "1".
                                ReportPolicyUtil.getInstance().reportSeaPolicy(mUserId, false);
                                DialogStack.getInstance().pop(activity);
                                if (callBack != null) {
                                    callBack.onComplete(null);
                                }
                            }
                        });
                        // Cancel only reports the disagreement. It neither pops the dialog nor
                        // calls the callback.
                        dialog.setCancelListener(new SingleCall() {
                            @Override
                            public void call(Object param) {
                                //取消授权，上报政策
                                ReportPolicyUtil.getInstance().reportDisagreeSeaPolicy(mUserId, activity, "不同意相关政策");
                            }
                        });
                        dialog.setCancelable(true);
                        // Back behaves exactly like cancel: a disagreement report, no pop, no
                        // callback.
                        dialog.setBackListener(new SingleCall() {
                            @Override
                            public void call(Object param) {
                                //取消授权，上报政策
                                ReportPolicyUtil.getInstance().reportDisagreeSeaPolicy(mUserId, activity, "不同意相关政策");
                            }
                        });
                        // Pushed onto DialogStack rather than shown directly, which is why confirm
                        // removes it through the same stack.
                        DialogStack.getInstance().push(dialog, activity);
                    }

                    @Override
                    public void onError(Throwable t) {
                        if (callBack != null) {
                            callBack.onError(t);
                        }
                    }
                });
            } else if ("DIALOG_TYPE_ACCOUNT_CENTER".equals(type)) {
                AccountCenterPrivacyDialog accountCenterPrivacyDialog = new AccountCenterPrivacyDialog(activity);
                // Cancel revokes consent. With a non-blank id, it resets the local flags, logs
                // out, then reports. With a blank id, only a toast is shown and nothing is reset.
                accountCenterPrivacyDialog.setCancelListener(new SingleCall() {
                    @Override
                    public void call(Object param) {
                        //取消授权
                        if (!PreCheck.isAnyBlankOrNull(mUserId)) {
                            // The flags are reset for this id before logout, while the id is
                            // certainly still set.
                            disagreePrivacyPolicy(mUserId);
                            UserManager.getInstance().userLogout();
                            ReportPolicyUtil.getInstance().reportDisagreeSeaPolicy(mUserId, activity, "取消授权并退出");
                        } else {
                            Toast.makeText(activity, SeaResUtil.getString("lt_android_data_format_msg"), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                // Unlike the other two dialogs, this one is not cancelable, and only a cancel
                // listener is attached.
                accountCenterPrivacyDialog.setCancelable(false);
                DialogStack.getInstance().push(accountCenterPrivacyDialog, activity);
            }
        } catch (Exception e) {
            // Exceptions from building or showing a dialog reach the caller through onError.
            // Exceptions thrown later inside listeners are not caught here.
            MLog.e("SeaPolicy_showPolicyDialog:", e);
            if (callBack != null) {
                callBack.onError(e);
            }
        }
    }

    /**
     * Dismisses the dialog and ends the process after 1000 ms. Any throwable in the posted task is
     * swallowed.
     */
    private void killProcessDelay(Activity activity, SeaPolicyProtocolsDialog dialog) {
        mHandler.postDelayed(() -> {
            try {
                dialog.dismiss();
                killProcessAndExit(activity);
            } catch (Throwable ignore) {
            }
        }, DELAY_TIME_KILL_PROCESS);
    }

    @APlugFunc
    public void showLicense() {
        // Uses the main activity held by BaseManager, not a passed-in one, both to build the URL
        // and to open it.
        Activity act = BaseManager.getInstance().getMainActivity();
        // Kind 2 selects the license page; showPrivacy below uses kind 1 for the same lookup.
        String url = PolicyUtil.getPrivacyProtocolUrl(act, 2);
        BusinessUtil.openSDKActivity(act, url);
    }

    @APlugFunc
    public void showPrivacy() {
        Activity act = BaseManager.getInstance().getMainActivity();
        String url = PolicyUtil.getPrivacyProtocolUrl(act, 1);
        BusinessUtil.openSDKActivity(act, url);
    }


    /**
     * 上报政策
     */
    @APlugFunc(value = "reportPolicy")
    public void reportPolicy(String userId, boolean isFirst) {
        // Forwards unchanged; the login dialog's confirm path makes the same call with isFirst
        // false.
        ReportPolicyUtil.getInstance().reportSeaPolicy(userId, isFirst);
    }

    /**
     * 取消授权，重置本地的政策标记
     *
     * @param userId
     */
    private void disagreePrivacyPolicy(String userId) {
        //重置政策存在标记
        SPUtils.put("policy_exist_type_", false);
        //重置该用户的政策上报标记
        SPUtils.put("oversea_policy_tags_file", "policyReport_" + userId, false);
    }

    /**
     * 杀进程，退出游戏
     *
     * @param activity
     */
    private void killProcessAndExit(Activity activity) {
        // Finishes the activity first when one is given. System.exit(0) then terminates the whole
        // process either way.
        if (activity != null) {
            activity.finish();
        }
        System.exit(0);
    }
}
