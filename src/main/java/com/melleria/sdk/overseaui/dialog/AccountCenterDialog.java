/*
 * Builds the account center dialog. The header holds the title, close button, user name, user id,
 * switch-account button and version text. Below it, initItem assembles a vertical list of action
 * rows and filters it by feature switches. Both steps run from the sub-view listener once the
 * layout is inflated, and run again after a successful unbind so that the header and rows reflect
 * the updated login user. Switch and bind requests go upward as small JSON strings through the
 * SingleCall, while the other rows delegate to plugins, helpers or the unbind presenter. A static
 * timestamp debounces the switch button.
 */
package com.melleria.sdk.overseaui.dialog;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melleria.base.ConfigService;
import com.melleria.base.EuropeConsentUtils;
import com.melleria.base.entity.AccountConfig;
import com.melleria.base.entity.CustomerServiceConfig;
import com.melleria.base.utils.PreCheck;
import com.melleria.base.utils.ResUtil;
import com.melleria.base.utils.UIUtil;
import com.melleria.sdk.base.account.UserManager;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.constant.OverseaBaseConstant;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.callback.SingleCall;
import com.melleria.sdk.framework.plug.PlugRouter;
import com.melleria.sdk.helper.BindPhoneHelper;
import com.melleria.sdk.helper.SubscribeEmailHelper;
import com.melleria.sdk.log.MLog;
import com.melleria.sdk.overseaui.base.BaseCommonDialog;
import com.melleria.sdk.overseaui.base.DialogStack;
import com.melleria.sdk.overseaui.bean.AccountCenterItemBean;
import com.melleria.sdk.overseaui.view.AccountCenterListAdapter;
import com.melleria.sdk.presenter.UnbindAccountPresenter;
import com.melleria.sdk.utils.BusinessUtil;
import com.melleria.sdk.utils.LanguageUtil;
import com.melleria.sdk.utils.SeaResUtil;
import com.melleria.sdk.utils.ShushuLogHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AccountCenterDialog extends BaseCommonDialog {

    private static final String TAG = "AccountCenterDialog";

    /**
     * Map keys that name each row in initItem; they are used only to drop rows whose feature is
     * unavailable.
     */
    private static final String BIND_ACCOUNT_ITEM = "bindAccountItem";
    private static final String UNBIND_ITEM = "unBindItem";
    private static final String CUSTOMER_HELPER_ITEM = "customerHelperItem";
    private static final String PROTOCOL_ITEM = "protocolItem";
    private static final String CMP_ITEM = "cmpItem";
    private static final String ACCOUNT_CANCELLATION_ITEM = "accountCancellationItem";
    private static final String BIND_PHONE_ITEM = "bindPhoneItem";
    private static final String SUBSCRIBE_EMAIl_ITEM = "subscribeEmailItem";
    private final Activity mActivity;
    private final SingleCall<Object> mAccountManagerCall;
    private final UserBean mUserBean;
    /**
     * Static, so the debounce window is shared by every instance of this dialog. It starts at
     * zero, so the first click always passes.
     */
    private static volatile long mLastClickTime;
    /**
     * Debounce window in milliseconds.
     */
    protected int mClickTimeout = 1000;
    private final UnbindAccountPresenter unbindAccountPresenter;

    public AccountCenterDialog(final Activity activity, UserBean userBean, SingleCall<Object> accountManagerCall) {
        super(activity);
        this.mActivity = activity;
        this.mUserBean = userBean;
        this.mAccountManagerCall = accountManagerCall;
        // Created once per dialog. initData registers the post-unbind action on it, and the unbind
        // row calls showTipsDialog on it.
        unbindAccountPresenter = new UnbindAccountPresenter(activity);
        // initView fills the header and rows, then initData registers the unbind follow-up; both
        // work on the view handed to this listener.
        setOnCreateSubViewListener((view, childViewId) -> {
            initView(view, userBean);
            initData();
        });
        setLayoutRatio(1f, 1f, 1f, 1f);
        setContentView("ltsea_account_center_dialog", false);
    }

    private void initView(View view, UserBean userBean) {
        // Guests are flagged with the string "1"; any other value, including null, counts as a
        // registered account.
        boolean isGuest = OverseaBaseConstant.ACCOUNT_IS_GUEST.equals(userBean.getIsGuest());
        try {
            if (mActivity != null && userBean != null) {
                TextView textView = view.findViewById(ResUtil.getResId(mActivity, "id", "lt_tv_dialog_title"));
                if (textView != null) {
                    textView.setText(SeaResUtil.getString("lt_login_common_account_center_title"));
                }

                ImageView ivClose = view.findViewById(ResUtil.getResId(mActivity, "id", "lt_iv_dialog_close"));
                if (ivClose != null) {
                    UIUtil.setOnTouchScale(ivClose);
                    ivClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closing goes through the dialog stack instead of dismissing
                            // directly, the same path close() takes.
                            DialogStack.getInstance().pop(mActivity);
                        }
                    });
                }

                TextView tvUsername = view.findViewById(ResUtil.getResId(mActivity, "id", "lt_tv_username"));
                if (tvUsername != null) {
                    if (isGuest) {
                        tvUsername.setText(SeaResUtil.getString("lt_login_common_account_center_guest"));
                    } else {
                        // A registered user with no nickname gets the name line hidden instead of
                        // showing an empty text.
                        if (PreCheck.isAnyBlankOrNull(userBean.getNickName())){
                            tvUsername.setVisibility(View.GONE);
                        }else{
                            tvUsername.setText(userBean.getNickName());
                        }
                    }
                }

                TextView userId = view.findViewById(ResUtil.getResId(mActivity, "id", "lt_tv_userid"));
                if (userId != null) {
                    // For example, a user id of 1001 shows as "ID: 1001", and a null id prints
                    // "ID: null".
                    userId.setText(String.format("ID: %s", userBean.getUserId()));
                }

                TextView tvSwitchAccount = view.findViewById(ResUtil.getResId(mActivity, "id", "lt_btn_switch_account"));
                if (tvSwitchAccount != null) {
                    tvSwitchAccount.setText(SeaResUtil.getString("lt_login_common_change_account"));
                    UIUtil.setOnTouchScale(tvSwitchAccount);
                    tvSwitchAccount.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Ignores taps that come within mClickTimeout of the previous accepted
                            // tap.
                            if (isRepeatClick()) return;

                            if (mAccountManagerCall != null) {
                                try {
                                    Map<String, String> config = new HashMap<>();
                                    config.put("type", "switch");
                                    // Sends the JSON {"type":"switch"} to the owner of the call,
                                    // the same payload shape that onClickBindAccount uses with
                                    // "bind".
                                    mAccountManagerCall.call(new Gson().toJson(config));
                                } catch (Exception e) {
                                    MLog.e(e);
                                    // If building the JSON throws, the same payload is sent as a
                                    // literal so the switch request still goes out.
                                    mAccountManagerCall.call("{\"type\":\"switch\"}");
                                }
                            }
                        }
                    });
                }

                TextView tvSdkVersion = view.findViewById(ResUtil.getResId(mActivity, "id", "lt_tv_version"));
                tvSdkVersion.setText(ConfigService.getService().getGameInfo().getSdkVer());
                // Rows are built last, after the header. An exception in the header skips straight
                // to the catch, which still builds them.
                initItem(mActivity, view, isGuest);
            }
        } catch (Exception e) {
            MLog.e(e);
            // Makes sure the row list appears even when a header view is missing or throws.
            if (mActivity != null && view != null){
                initItem(mActivity, view, isGuest);
            }
        }
    }

    /**
     * Registers what happens after the presenter reports a successful unbind. The Integer is the
     * channel that was unbound, and a null result does nothing.
     */
    private void initData() {
        unbindAccountPresenter.setActionAfterUnbindSuccess(new OptCallBack<Integer>() {
            @Override
            public void onComplete(Integer unboundChannel, Object... objects) {
                if (unboundChannel != null) {
                    UserManager.getInstance().updateUnboundChannel(unboundChannel.toString());
                    // If no bindings remain after the update, the account falls back to guest
                    // status "1".
                    boolean noBindingLeft = PreCheck.isAnyBlank(UserManager.getInstance().getLoginUser().getBind());
                    // The nickname is cleared, so when initView runs again it hides the name line
                    // for a non-guest.
                    UserManager.getInstance().getLoginUser().setNickName("");
                    UserManager.getInstance().getLoginUser().setIsGuest(noBindingLeft ? OverseaBaseConstant.ACCOUNT_IS_GUEST : OverseaBaseConstant.ACCOUNT_NOT_GUEST);
                    // Persists the modified login user before the view is rebuilt from it.
                    UserManager.getInstance().saveNewUser(UserManager.getInstance().getLoginUser());

                    View view = AccountCenterDialog.this.getContentView();
                    if (null != view) {
                        // Rebuilds the header and rows from the updated user, which also
                        // re-applies the row filters.
                        initView(view, UserManager.getInstance().getLoginUser());
                    }

                    AccountCenterDialog.this.cleanAll();

                    // 弹出提示
                    OverseaTipsDialog dialog = new OverseaTipsDialog(mActivity, true, false);
                    // A one-button notice confirms the unbind; the OK button gets no listener.
                    dialog.setTitle(SeaResUtil.getString("lt_account_unbind_tips_title"));
                    dialog.setMessage(SeaResUtil.getString("lt_account_unbind_success_msg"));
                    dialog.setRightButton(SeaResUtil.getString("lt_other_common_ok"), null);
                    dialog.show();
                }
            }

            @Override
            public void onError(Throwable e) {
                MLog.e(TAG, e.toString());
            }
        });
    }

    /**
     * Rebuilds the row panel from scratch. Every row is created, unavailable ones are removed, and
     * each remaining bean is turned into a view through the adapter and given its bean's click
     * action.
     */
    private void initItem(Activity settingActivity, View view, boolean isGuest) {
        LinearLayout itemPanel = view.findViewById(ResUtil.getResId(settingActivity, "id", "lt_ll_account_center_item_panel"));
        // Cleared first because initItem runs again after an unbind and from initView's catch;
        // without this, rows would be appended twice.
        itemPanel.removeAllViews();

        int layoutId = ResUtil.getResId(settingActivity, "layout", "ltsea_item_account_center_adapt_image_text");

        // LinkedHashMap keeps insertion order, so rows display as bind, helper, protocol, cookies,
        // unbind, delete, phone, email, minus any removed rows.
        Map<String, AccountCenterItemBean> mapItems = new LinkedHashMap<>();
        // Line breaks in the localized labels are replaced by spaces, so a two-line label reads as
        // one line of words.
        mapItems.put(BIND_ACCOUNT_ITEM, new AccountCenterItemBean(SeaResUtil.getString("lt_login_common_account_center_bind").replace("\n", " "), ResUtil.getResId(settingActivity, "drawable", "lt_personalcenter_bind"), v -> onClickBindAccount()));
        mapItems.put(CUSTOMER_HELPER_ITEM, new AccountCenterItemBean(SeaResUtil.getString("lt_customer_common_contact").replace("\n", " "), ResUtil.getResId(settingActivity, "drawable", "lt_personalcenter_terms"), v -> onClickHelper()));
        mapItems.put(PROTOCOL_ITEM, new AccountCenterItemBean(SeaResUtil.getString("lt_login_common_account_center_privacy").replace("\n", " "), ResUtil.getResId(settingActivity, "drawable", "lt_personalcenter_terms"), v -> onClickProtocol(settingActivity)));
        mapItems.put(CMP_ITEM, new AccountCenterItemBean(SeaResUtil.getString("lt_account_center_manage_cookies").replace("\n", " "), ResUtil.getResId(settingActivity, "drawable", "lt_personalcenter_cmp"), v -> onClickManageCookies()));
        mapItems.put(UNBIND_ITEM, new AccountCenterItemBean(SeaResUtil.getString("lt_login_common_unbind").replace("\n", " "), ResUtil.getResId(settingActivity, "drawable", "lt_personalcenter_unbind"), v -> onClickAccountUnbind(settingActivity)));
        mapItems.put(ACCOUNT_CANCELLATION_ITEM, new AccountCenterItemBean(SeaResUtil.getString("lt_login_common_delete_account").replace("\n", " "), ResUtil.getResId(settingActivity, "drawable", "lt_personalcenter_cancellation"), v -> onClickAccountCancellation(settingActivity)));
        mapItems.put(BIND_PHONE_ITEM, new AccountCenterItemBean(SeaResUtil.getString("lt_account_center_bind_phone_number").replace("\n", " "), ResUtil.getResId(settingActivity, "drawable", "lt_personalcenter_bind_phone"), v -> onClickBindPhone()));
        mapItems.put(SUBSCRIBE_EMAIl_ITEM, new AccountCenterItemBean(SeaResUtil.getString("lt_account_center_subscribe_email").replace("\n", " "), ResUtil.getResId(settingActivity, "drawable", "lt_personalcenter_bind_email"), v -> onClickSubscribeEmail()));

        // Rows for email subscription, phone binding, cookie management and customer service are
        // dropped when their feature is unavailable; the bind, protocol, unbind and delete rows
        // always stay.
        if (!SubscribeEmailHelper.getInstance().isCanOpenSubscribeEmail()) {
            mapItems.remove(SUBSCRIBE_EMAIl_ITEM);
        }

        if (!BindPhoneHelper.getInstance().isCanOpenBindPhone()) {
            mapItems.remove(BIND_PHONE_ITEM);
        }

        if (!EuropeConsentUtils.isCmpAvailable()) {
            mapItems.remove(CMP_ITEM);
        }

        if (!isCustomerServiceAvailable()) {
            mapItems.remove(CUSTOMER_HELPER_ITEM);
        }

        List<AccountCenterItemBean> items = new ArrayList<>(mapItems.values());
        // The adapter gets mUserBean, the user given to the constructor, even when initItem runs
        // after an unbind.
        AccountCenterListAdapter adapter = new AccountCenterListAdapter(settingActivity, mUserBean, layoutId, items);
        for (int i = 0; i < items.size(); i++) {
            // A null convertView asks the adapter for a new row view instead of recycling one.
            View contentView = adapter.getView(i, null, itemPanel);
            AccountCenterItemBean item = items.get(i);
            UIUtil.setOnTouchScale(contentView);
            // The listener comes from the bean, not the adapter, so row actions are defined
            // entirely by the map above.
            contentView.setOnClickListener(item.getClickListener());
            itemPanel.addView(contentView);
        }
    }

    @Override
    public void close() {
        // Pops this dialog from the host activity's dialog stack, the same path the close icon
        // uses.
        DialogStack.getInstance().pop(mActivity);
    }

    /**
     * Returns true when the previous accepted click was less than mClickTimeout ago; otherwise it
     * records now and returns false. Example: with the last accepted tap at 5000 ms, a tap at 5600
     * gives 600 < 1000 and is rejected, while a tap at 6000 gives 1000 and is accepted. An
     * exception is logged and treated as not a repeat.
     */
    private boolean isRepeatClick() {
        try {
            long nowTime = new Date().getTime();
            if (nowTime - mLastClickTime >= mClickTimeout) {
                mLastClickTime = nowTime;
            } else {
                MLog.d("短时间重复点击");
                return true;
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        return false;
    }

    /**
     * 绑定账号点击
     */
    private void onClickBindAccount() {
        // Sends the JSON {"type":"bind"} to the owner of the account manager call.
        Map<String, String> config = new HashMap<>();
        config.put("type", "bind");
        mAccountManagerCall.call(GsonUtils.toJson(config));
    }

    private void onClickHelper() {
        // Synchronously asks the CSPlugin plugin to open its service center; this row is shown
        // only when isCustomerServiceAvailable passes.
        PlugRouter.getRouter().executeSDKFuncSync("CSPlugin", "showServiceCenter");
    }

    private void onClickProtocol(Activity activity) {
        // Asynchronous plugin call with a null callback, passing the activity, the constructor's
        // user and the account-center dialog type.
        PlugRouter.getRouter().executeSDKFuncAsync(null, "PolicyPlugin", "showDialog", activity, mUserBean, "DIALOG_TYPE_ACCOUNT_CENTER");
    }

    private void onClickManageCookies() {
        // Opens the consent management dialog with a null callback; this row exists only when
        // isCmpAvailable returned true.
        EuropeConsentUtils.openCmpDialog(null);
    }

    private void onClickAccountUnbind(Activity baseActivity) {
        // Only shows the presenter's confirmation; what follows a successful unbind is the action
        // registered in initData.
        unbindAccountPresenter.showTipsDialog();
    }

    private void onClickSubscribeEmail() {
        // Reports the click under an event name before opening the subscription view.
        ShushuLogHelper.getInstance().clickReport("个人中心拉起邮件订阅", null, null);
        SubscribeEmailHelper.getInstance().openSubscribeEmailView();
    }

    private void onClickBindPhone() {
        ShushuLogHelper.getInstance().clickReport("个人中心拉起绑定手机号", null, null);
        BindPhoneHelper.getInstance().openBindPhoneView();
    }

    /**
     * Builds the account-deletion page address from config, with plugin fallbacks, and hands it to
     * BusinessUtil.openUrlOut.
     */
    private void onClickAccountCancellation(Activity baseActivity) {
        String cancelDestroyAccountUrl = "";
        String cancelCorporateName = "";
        AccountConfig accountConfig = ConfigService.getService().getConfigInfo().getAccountConfig();
        if (accountConfig != null) {
            cancelDestroyAccountUrl = accountConfig.getDestroyAccountUrl();
            cancelCorporateName = accountConfig.getCorporateName();
        }
        // Config values that are null or blank are replaced by values from the CompanyentityPlugin
        // plugin, each looked up on its own.
        if (PreCheck.isAnyBlankOrNull(cancelDestroyAccountUrl)) {
            cancelDestroyAccountUrl = (String) PlugRouter.getRouter().executeSDKFuncSync("CompanyentityPlugin", "getDestroyAccountUrl");
        }
        if (PreCheck.isAnyBlankOrNull(cancelCorporateName)) {
            cancelCorporateName = (String) PlugRouter.getRouter().executeSDKFuncSync("CompanyentityPlugin", "getCorporateName");
        }
        // Example: a base address B, game g1, corporate name c1 and language en give
        // B?game=g1&cid=c1&languageCode=en.
        String waitOpenUrl = cancelDestroyAccountUrl
                + "?game=" + Uri.encode(ConfigService.getService().getGameInfo().getGame())
                + "&cid=" + Uri.encode(cancelCorporateName)
                + "&languageCode=" + LanguageUtil.getLanguageCode(baseActivity);
        ShushuLogHelper.getInstance().clickReport("PersonalCenter_deleteAccount_btn", null, null);
        BusinessUtil.openUrlOut(mActivity, waitOpenUrl);
    }

    /**
     * Customer service is on unless the CSPlugin plugin is not registered or the config switch is
     * exactly "0"; a missing config or a blank switch keeps the default "1". Example: switch "0"
     * gives false, while a blank switch with the plugin present gives true.
     */
    private boolean isCustomerServiceAvailable() {
        boolean supportCS = true;
        String csConfig = "1";
        CustomerServiceConfig customerServiceConfig = ConfigService.getService().getConfigInfo().getCustomerServiceConfig();
        if (customerServiceConfig != null && !PreCheck.isAnyBlankOrNull(customerServiceConfig.getOpenSwitch())) {
            csConfig = customerServiceConfig.getOpenSwitch();
        }

        if (!PlugRouter.getRouter().isSupportPlug("CSPlugin") || "0".equals(csConfig)) {
            supportCS = false;
        }

        return supportCS;
    }
}
