/*
 * Builds and shows the SDK's tip dialogs. Each public method picks localized title, message and
 * button strings through SeaResUtil and passes them to one of the private showDialog overloads.
 * Those overloads fetch or create an OverseaTipsDialog, wire its buttons and callbacks, and push
 * it onto DialogStack. Dialogs sit in a 10-entry LruCache keyed by the message text, so a repeat
 * request with the same text from the same activity reuses the dialog object and only rebinds its
 * buttons and callbacks.
 * Clicks go through LOnClickListener, which calls the caller's listener and pops the dialog from
 * DialogStack unless that listener returns true.
 */
package com.melleria.sdk.overseaui.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.util.LruCache;
import android.view.View;
import android.widget.Toast;

import com.melleria.base.utils.PreCheck;
import com.melleria.base.utils.ResUtil;
import com.melleria.sdk.framework.callback.SingleCall;
import com.melleria.sdk.global.SdkConfigManager;
import com.melleria.sdk.log.MLog;
import com.melleria.sdk.overseaui.base.DialogStack;
import com.melleria.sdk.overseaui.dialog.OverseaTipsDialog;
import com.melleria.sdk.utils.SeaResUtil;

import java.util.Map;

/**
 * 提示对话框管理
 */
public class OverseaShowTipDialogManager {
    // 内存缓存器
    private volatile LruCache<String, OverseaTipsDialog> mMemoryCache = new LruCache<>(10);

    /**
     * Returns the single instance held by DialogManagerHolder; the JVM creates it when the holder
     * class is first loaded, so no locking is needed here.
     */
    public static OverseaShowTipDialogManager getInstance() {
        return DialogManagerHolder.INSTANCE;
    }

    /**
     * Private so that the only instance comes from DialogManagerHolder.
     */
    private OverseaShowTipDialogManager() {
    }

    /**
     * 游客模式提醒
     */
    public void showGuestCreate(final Activity activity, DClickListener dClickListener) {
        //游客创建成功
        showDialog(activity, SeaResUtil.getString("lt_other_common_tips"), SeaResUtil.getString("lt_android_guest_create_msg"),
                SeaResUtil.getString("lt_other_common_ok"), SeaResUtil.getString("lt_other_common_cancel"), dClickListener);
    }

    /**
     * 注销隐私协议-提示
     */
    public void showCancelPrivacyPolicy(final Activity activity, DClickListener dClickListener) {
        // The left button confirms and the right one goes back; both clicks go to dClickListener,
        // and the back and close callbacks stay null.
        showDialog(activity, SeaResUtil.getString("lt_other_common_tips"), SeaResUtil.getString("lt_privacy_common_protocol_sure_cancel")
                , SeaResUtil.getString("lt_other_common_ok"), SeaResUtil.getString("lt_privacy_common_protocol_back"), dClickListener);
    }


    /**
     * 冷静期提醒
     */
    public void showDeleteAccount(final Activity activity, String remainingCoolingTime, DClickListener dClickListener
            , SingleCall singleCall) {
        // Whole hours remaining; this stays 0 when the cooling time is blank or null, which shows
        // 0 days and 0 hours.
        int hours = 0;
        // The string is parsed as a double, so a value such as "90000000.0" is accepted, while a
        // non-numeric value makes Double.valueOf throw NumberFormatException; integer division
        // then truncates, so 90000000 ms becomes 25 hours.
        if (!PreCheck.isAnyBlankOrNull(remainingCoolingTime)) {
            // 毫秒转换为小时
            hours = (int) (Double.valueOf(remainingCoolingTime).longValue() / 3600 / 1000);
        }
        // %D gets whole days and %H the leftover hours, so 25 hours gives 1 and 1. This overload
        // also takes a drawable id for the close icon, and singleCall becomes the close listener.
        showDialog(activity
                , SeaResUtil.getString("lt_other_common_tips")
                , SeaResUtil.getString("lt_login_common_delete_account_tips")
                        .replace("%D", String.valueOf(hours / 24)).replace("%H", String.valueOf(hours % 24))
                , SeaResUtil.getString("lt_login_common_change_account")
                , SeaResUtil.getString("lt_login_common_cancel_delete_account")
                , ResUtil.getResId(activity, "drawable", "lt_popup_cs")
                , dClickListener, singleCall);
    }


    /**
     * 账号切换提醒
     */
    public void showSwitchRemind(final Activity activity, DClickListener dClickListener) {
        //账号切换提醒
        showDialog(activity, SeaResUtil.getString("lt_other_common_tips"), SeaResUtil.getString("lt_login_common_switch_account_continue"),
                SeaResUtil.getString("lt_other_common_ok"), SeaResUtil.getString("lt_other_common_cancel"), dClickListener);
    }

    /**
     * 账号绑定确认
     */
    public void showBindRemind(final Activity activity, DClickListener dClickListener, SingleCall singleCall) {
        // The left button carries the cancel text and the right one the OK text, so
        // dClickListener.left() is the cancel action here; singleCall is the close listener and no
        // back listener is set.
        showDialog(activity, SeaResUtil.getString("lt_other_common_tips"), SeaResUtil.getString("lt_android_bind_remind_msg"),
                SeaResUtil.getString("lt_other_common_cancel"), SeaResUtil.getString("lt_other_common_ok"), dClickListener
                , null, singleCall);
    }


    /**
     * 账号已绑定提示
     */
    public void showAccountBinded(final Activity activity, DClickListener dClickListener) {
        // Joins two strings with a hyphen to replace the "%@-%@" placeholder in the message below.
        String accountcenter = SeaResUtil.getString("lt_login_common_account_center_title") + "-" + SeaResUtil.getString("lt_login_common_unbind");
        String bindTips = SeaResUtil.getString("lt_login_common_has_bind_tips");
        // The replacement is skipped when the template is blank; anyway is passed as true and the
        // close button stays visible.
        showDialog(activity, SeaResUtil.getString("lt_other_common_tips")
                , !PreCheck.isAnyBlank(bindTips) ? bindTips.replace("%@-%@", accountcenter) : bindTips
                , SeaResUtil.getString("lt_other_common_ok")
                , SeaResUtil.getString("lt_other_common_cancel")
                , true, false, dClickListener, null, null);
    }


    /**
     * 游客切换提示
     */
    public void showGuestSwitchTipsDialog(final Activity activity, DClickListener dClickListener, SingleCall singleCall, SingleCall closeCall) {
        // singleCall is registered as the back listener and closeCall as the close listener.
        showDialog(activity, SeaResUtil.getString("lt_other_common_tips"), SeaResUtil.getString("lt_common_switch_account_tip"),
                SeaResUtil.getString("lt_login_common_account_center_bind"), SeaResUtil.getString("lt_other_common_ok"), dClickListener, singleCall, closeCall);
    }


    /**
     * 游客模式提醒
     */
    public void showGuestUpgrade(final Activity activity, DClickListener dClickListener) {
        showDialog(activity, SeaResUtil.getString("lt_other_common_tips")
                , SeaResUtil.getString("lt_android_guest_upgrade_msg")
                , SeaResUtil.getString("lt_other_common_ok")
                , SeaResUtil.getString("lt_other_common_cancel")
                , dClickListener);
    }

    /**
     * Uses the default overload: OK on the left, cancel on the right, and no back or close
     * callbacks.
     */
    public void showActivateGame(final Activity activity, DClickListener dClickListener) {
        showDialog(activity, SeaResUtil.getString("lt_other_common_tips")
                , SeaResUtil.getString("lt_android_activate_game_msg")
                , SeaResUtil.getString("lt_other_common_ok")
                , SeaResUtil.getString("lt_other_common_cancel")
                , dClickListener);
    }


    /**
     * 自动登录失败提示
     */
    public void showAutoLoginFail(final Activity activity, DClickListener dClickListener, SingleCall singleCall) {
        // No back listener is set; singleCall is wired as the close listener.
        showDialog(activity, SeaResUtil.getString("lt_other_common_tips")
                , SeaResUtil.getString("lt_android_auto_login_fail_msg")
                , SeaResUtil.getString("lt_other_common_ok")
                , SeaResUtil.getString("lt_other_common_cancel")
                , dClickListener
                , null
                , singleCall);
    }


    /**
     * 封禁用户-警告
     */
    public void showBanLoginForYdRisk(final Activity activity, DClickListener dClickListener, SingleCall backCall, SingleCall closeCall) {
        // The left button contacts customer service and the right one is OK; backCall becomes the
        // back listener and closeCall the close listener.
        showDialog(activity, SeaResUtil.getString("lt_other_common_tips")
                , SeaResUtil.getString("lt_server_common_status_10003")
                , SeaResUtil.getString("lt_customer_common_contact")
                , SeaResUtil.getString("lt_other_common_ok")
                , dClickListener
                , backCall
                , closeCall);
    }


    /**
     * 违规充值帐号-警告用户
     */
    public void showBanLoginForViolationRecharge(final Activity activity, DClickListener dClickListener, SingleCall backCall, SingleCall closeCall) {
        // Same layout and callback wiring as showBanLoginForYdRisk, but the message differs, so
        // the two get separate cache entries.
        showDialog(activity, SeaResUtil.getString("lt_other_common_tips")
                , SeaResUtil.getString("lt_android_account_recharge_due_nologin")
                , SeaResUtil.getString("lt_customer_common_contact")
                , SeaResUtil.getString("lt_other_common_ok")
                , dClickListener
                , backCall
                , closeCall);
    }


    /**
     * 封禁充值
     */
    public void showBanRecharge(final Activity activity, DClickListener dClickListener) {
        // No back or close callbacks are set; only dClickListener handles the button clicks.
        showDialog(activity, SeaResUtil.getString("lt_other_common_tips")
                , SeaResUtil.getString("lt_android_account_recharge_due")
                , SeaResUtil.getString("lt_customer_common_contact")
                , SeaResUtil.getString("lt_other_common_ok")
                , dClickListener);
    }


    /**
     * 游客绑定提示
     */
    public void showGuestGotoBind(final Activity activity, DClickListener dClickListener, SingleCall backCall, SingleCall closeCall) {
        // Uses its own title string instead of the common tips title; backCall goes to the back
        // listener and closeCall to the close listener.
        showDialog(activity, SeaResUtil.getString("lt_android_guest_no_bind_title")
                , SeaResUtil.getString("lt_android_guest_no_bind_content")
                , SeaResUtil.getString("lt_android_next_time_text")
                , SeaResUtil.getString("lt_android_guest_no_bind_left")
                , dClickListener, backCall, closeCall);
    }


    /**
     * 展示非海外用户弹窗
     */
    public void showNotOverseasUsersDialog(final Activity activity, Map<String, String> map, DClickListener dClickListener) {
        String title = SeaResUtil.getString("lt_other_common_tips");
        String message = SeaResUtil.getString("lt_login_common_intercept_mainland_tips");
        String leftText = SeaResUtil.getString("lt_customer_common_contact");
        String rightText = SeaResUtil.getString("lt_customer_common_contact");
        // When sid is blank or null, nothing is appended to the message.
        String sid = map.get("sid");

        // Both buttons show the same contact text; anyway is true and the close button is hidden.
        // Because the sid is part of the message text, each different sid gets its own cache
        // entry.
        showDialog(activity, title
                , message + (PreCheck.isAnyBlankOrNull(sid) ? "" : " sid:" + sid)
                , rightText
                , leftText
                , true, true, dClickListener
                , null, null);
    }


    /**
     * 显示GP支付未返回提示对话框
     */
    public OverseaTipsDialog showGpPayNoResponseTipDialog(final Activity activity, DAddTextClickListener dClickListener) {
        // Returns the dialog so the caller keeps a handle to it. This goes through the copy-text
        // overload, with the help string as the copy text and dClickListener receiving left, right
        // and content clicks.
        return showDialog(activity
                , SeaResUtil.getString("lt_other_common_tips")
                , SeaResUtil.getString("lt_android_pay_no_notify_content")
                , SeaResUtil.getString("lt_pay_common_finished")
                , SeaResUtil.getString("lt_pay_common_retry")
                , false
                , SeaResUtil.getString("lt_android_pay_no_notify_help")
                , dClickListener
                , null
                , null);
    }

    /**
     * 邮箱联系提示
     */
    public void showPleaseUserEmailTipDialog(final Activity activity, DAddTextClickListener dClickListener) {
        // The helper email fills the %@ placeholder and is also passed as the dialog's copy text.
        String helperEmail = SdkConfigManager.getInstance().getHelperEmail();
        String emial = SeaResUtil.getString("lt_login_common_email_contact");
        showDialog(activity
                , SeaResUtil.getString("lt_android_remind_text") //温馨提示
                , !PreCheck.isAnyBlank(emial) ? emial.replace("%@", helperEmail) : emial
                , SeaResUtil.getString("lt_other_common_ok") //确定
                , SeaResUtil.getString("lt_login_common_copy_email") //复制邮箱
                , false
                , helperEmail
                , dClickListener
                , null
                , new SingleCall() {
                    @Override
                    public void call(Object obj) {
                        // The close callback pops this activity's top dialog from DialogStack.
                        DialogStack.getInstance().pop(activity);
                    }
                });
    }

    /**
     * 显示复制邮箱弹窗
     */
    public void showEmailTipsDialog(final Activity activity) {
        // Fetched once and captured by the listener below; when the manager is null, the copy step
        // is skipped without a toast.
        final ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
        showPleaseUserEmailTipDialog(activity, new DAddTextClickListener() {
            @Override
            public boolean left() {
                // Pops the dialog here and returns true, so LOnClickListener does not pop a second
                // time.
                DialogStack.getInstance().pop(activity);
                return true;
            }

            @Override
            public boolean right() {
                try {
                    // Reads the helper email again at click time instead of reusing the value
                    // built into the message.
                    ClipData cd = ClipData.newPlainText("simple text", SdkConfigManager.getInstance().getHelperEmail());
                    // 将ClipData内容放到系统剪贴板里。
                    if (clipboardManager != null) {
                        clipboardManager.setPrimaryClip(cd);
                        // The success toast only appears after setPrimaryClip returns normally.
                        String copyEmailSuccess = SeaResUtil.getString("lt_login_common_copy_email_success");
                        Toast.makeText(activity, copyEmailSuccess, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any exception while copying shows a plain "error" toast and is logged.
                    Toast.makeText(activity, "error", Toast.LENGTH_SHORT).show();
                    MLog.e(e);
                }
                // Returning true keeps the dialog open after copying.
                return true;
            }

            @Override
            public boolean onClickContent() {
                // The return value is ignored for content clicks; LOnClickListener returns without
                // popping either way.
                return true;
            }
        });
    }


    /**
     * 通用提示
     */
    public void showCommonTipsDialog(final Activity activity, String title, String content
            , String leftText, String rightText
            , boolean anyway, boolean isHiddenCloseButton, DClickListener dClickListener, SingleCall backCall, SingleCall closeCall) {
        // Public passthrough to the full ten-argument overload, which lets callers choose anyway,
        // close-button hiding and both callbacks.
        showDialog(activity, title, content, leftText, rightText, anyway, isHiddenCloseButton, dClickListener, backCall, closeCall);
    }


    /**
     * 封装底层创建对话框
     */
    private void showDialog(Activity context, String title, String content, String leftTxt, String rightTxt
            , DClickListener dClickListener) {
        // Defaults: anyway is false, the close button stays visible, and there are no back or
        // close callbacks.
        showDialog(context, title, content, leftTxt, rightTxt, false, false, dClickListener, null, null);
    }


    /**
     * 封装底层创建对话框
     */
    private void showDialog(Activity context, String title, String content, String leftTxt, String rightTxt
            , DClickListener dClickListener, SingleCall backCall, SingleCall closeCall) {
        // Same defaults as the overload above, but this one forwards the back and close callbacks.
        showDialog(context, title, content, leftTxt, rightTxt, false, false, dClickListener, backCall, closeCall);
    }


    /**
     * 封装底层创建对话框
     */
    private void showDialog(Activity context, String title, String content, String leftTxt, String rightTxt
            , boolean anyway, boolean isHiddenCloseButton, DClickListener dClickListener, SingleCall backCall, SingleCall closeCall) {
        // The cache is keyed by message text only. On a hit for the same activity, the dialog built
        // earlier is reused, and the title and anyway flag from that first build are kept even if
        // this call passes different ones; a dialog of another activity is built anew.
        OverseaTipsDialog alertDialog = mMemoryCache.get(content);
        if (alertDialog == null || alertDialog.getOwnerActivity() != context) {
            alertDialog = new OverseaTipsDialog(context, anyway, false);
            alertDialog.setTitle(title)
                    .setMessage(content);
            // Stored on each build, replacing a dialog of another activity; LruCache drops the
            // least recently used of its 10 entries when an eleventh message is cached.
            mMemoryCache.put(content, alertDialog);
        }
        // Buttons are rebound on every call, so the latest labels and listener replace those from
        // an earlier use of a cached dialog.
        alertDialog.setLeftButton(leftTxt, new LOnClickListener(context, dClickListener, alertDialog, false))
                .setRightButton(rightTxt, new LOnClickListener(context, dClickListener, alertDialog, true));

        // Set on every call, so a null here is passed on to the dialog in place of a callback from
        // an earlier use.
        alertDialog.setBackListener(backCall);
        alertDialog.setCloseListener(closeCall);

        // This only ever hides the close button; a later call with false does not make a cached
        // dialog's button visible again.
        if (isHiddenCloseButton) {
            alertDialog.setCloseVisible(View.INVISIBLE);
        }
        // Hands the dialog to DialogStack for this activity; LOnClickListener later pops it from
        // the same stack.
        DialogStack.getInstance().push(alertDialog, context);
    }


    /**
     * 封装底层创建对话框
     */
    private OverseaTipsDialog showDialog(Activity context, String title, String content, String leftTxt, String rightTxt
            , boolean anyway, String copyText, DAddTextClickListener dAddTextClickListener
            , SingleCall backCall, SingleCall closeCall) {
        OverseaTipsDialog alertDialog = mMemoryCache.get(content);
        if (alertDialog == null || alertDialog.getOwnerActivity() != context) {
            // Built with the copy-text constructor; the message is not set here because it is set
            // below, together with its click listener, on every call.
            alertDialog = new OverseaTipsDialog(context, anyway, true, copyText);
            alertDialog.setTitle(title);
            mMemoryCache.put(content, alertDialog);
        }
        // Three listeners share dAddTextClickListener: left, right, and a message click flagged
        // through isContent.
        alertDialog.setLeftButton(leftTxt, new LOnClickListener(context, dAddTextClickListener, alertDialog, false, false))
                .setRightButton(rightTxt, new LOnClickListener(context, dAddTextClickListener, alertDialog, true, false))
                .setMessage(content, new LOnClickListener(context, dAddTextClickListener, alertDialog, false, true));

        alertDialog.setBackListener(backCall);
        alertDialog.setCloseListener(closeCall);
        DialogStack.getInstance().push(alertDialog, context);
        // Returns the same object that is held in the cache.
        return alertDialog;
    }

    /**
     * 封装底层创建对话框
     */
    private void showDialog(Activity context, String title, String content, String leftTxt, String rightTxt
            , int closeIcon, DClickListener dClickListener, SingleCall closeCall) {

        // Same text-keyed cache; a hit for the same activity keeps the title from the first build.
        OverseaTipsDialog alertDialog = mMemoryCache.get(content);
        if (alertDialog == null || alertDialog.getOwnerActivity() != context) {
            alertDialog = new OverseaTipsDialog(context, false, false);
            alertDialog.setTitle(title)
                    .setMessage(content);
            mMemoryCache.put(content, alertDialog);
        }
        alertDialog.setLeftButton(leftTxt, new LOnClickListener(context, dClickListener, alertDialog, false))
                .setRightButton(rightTxt, new LOnClickListener(context, dClickListener, alertDialog, true));
        // The close icon id, the setBtn call and the close callback are applied on every call;
        // this overload never sets a back listener.
        alertDialog.setCloseIcon(closeIcon);
        alertDialog.setBtn(false, true);
        alertDialog.setCloseListener(closeCall);
        DialogStack.getInstance().push(alertDialog, context);
    }


    /**
     * 自定义点击事件监听器
     */
    private class LOnClickListener implements View.OnClickListener {
        /**
         * activity
         */
        private Activity activity;
        /**
         * 监听器
         */
        private DClickListener listener;
        /**
         * 监听器
         */
        private DAddTextClickListener aListener;
        /**
         * 提示框
         */
        private OverseaTipsDialog alertDialog;

        /**
         * 是否是右边
         */
        private boolean isRight;

        /**
         * 是否点击的内容
         */
        private boolean isContent = false;


        /**
         * Constructor for plain DClickListener buttons; aListener stays null, which sends clicks
         * to the second branch of onClick.
         */
        public LOnClickListener(Activity activity, DClickListener listener
                , OverseaTipsDialog alertDialog, boolean isRight) {
            this.activity = activity;
            this.listener = listener;
            this.alertDialog = alertDialog;
            this.isRight = isRight;
        }

        /**
         * Constructor for the copy-text dialog; isContent marks the listener attached to the
         * message.
         */
        public LOnClickListener(Activity activity, DAddTextClickListener listener
                , OverseaTipsDialog alertDialog, boolean isRight, boolean isContent) {
            this.activity = activity;
            this.aListener = listener;
            this.alertDialog = alertDialog;
            this.isRight = isRight;
            this.isContent = isContent;
        }


        @Override
        public void onClick(View v) {
            // A non-null aListener means a copy-text dialog; its message clicks never close the
            // dialog.
            if (aListener != null) {
                if (isRight) {
                    // A true return keeps the dialog open; false pops the top of this activity's
                    // DialogStack.
                    if (aListener.right()) {
                        return;
                    }
                    if (alertDialog != null && activity != null) {
                        DialogStack.getInstance().pop(activity);
                    }
                } else {
                    //点击内容
                    if (isContent) {
                        // The result is ignored, and the method returns so the dialog stays open.
                        aListener.onClickContent();
                        return;
                    }
                    if (aListener.left()) {
                        return;
                    }
                    if (alertDialog != null && activity != null) {
                        DialogStack.getInstance().pop(activity);
                    }
                }

            } else {
                // With a null listener, every click falls through and closes the dialog.
                if (isRight) {
                    if (listener != null && listener.right()) {
                        return;
                    }
                } else {
                    if (listener != null && listener.left()) {
                        return;
                    }
                }
                // 关闭对话框
                if (alertDialog != null && activity != null) {
                    DialogStack.getInstance().pop(activity);
                }
            }
        }
    }




    /**
     * 点击事件监听器
     */
    public interface DClickListener {
        /**
         * 右标题点击事件
         *
         * @return true-阻断监听器的弹窗弹出; false-不阻断监听器的弹窗弹出
         */
        boolean right();

        /**
         * 左标题点击事件
         *
         * @return true-阻断监听器的弹窗弹出; false-不阻断监听器的弹窗弹出
         */
        boolean left();
    }


    /**
     * 邮箱点击事件监听器
     */
    public interface DAddTextClickListener extends DClickListener {

        /**
         * 内容点击事件
         *
         * @return true-阻断监听器的弹窗弹出; false-不阻断监听器的弹窗弹出
         */

        boolean onClickContent();
    }


    /**
     * 单例静态内部类
     */
    private static class DialogManagerHolder {
        /**
         * Created when DialogManagerHolder is first loaded, which happens on the first getInstance
         * call.
         */
        private final static OverseaShowTipDialogManager INSTANCE = new OverseaShowTipDialogManager();
    }

}
