package com.melleria.sdk.plug.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.melleria.base.utils.ResUtil;
import com.melleria.sdk.framework.callback.SingleCall;
import com.melleria.sdk.overseaui.base.BaseCommonDialog;
import com.melleria.sdk.overseaui.base.DialogStack;
import com.melleria.sdk.overseaui.view.OverseaShowTipDialogManager;
import com.melleria.sdk.utils.SeaResUtil;

/**
 * The account center's policy dialog: links to the privacy policy and the terms, and a withdraw
 * button. Withdrawing is confirmed in a tip dialog; then the cancel listener revokes the consent
 * and the SDK's dialogs close, as the user is signed out.
 */
public class AccountCenterPrivacyDialog extends BaseCommonDialog {

    private SingleCall mCancelListener;

    public AccountCenterPrivacyDialog(Activity activity) {
        super(activity);
        setLayoutRatio(0.85f, 0f, 0.5f, 0f);
        setContentView("ltsea_policy_protocols_dialog", false);
        View view = getContentView();
        ((TextView) view.findViewById(id("lt_tv_dialog_title"))).setText(SeaResUtil.getString("lt_login_common_account_center_privacy"));
        view.findViewById(id("lt_tv_dialog_message")).setVisibility(View.GONE);
        view.findViewById(id("lt_btn_dialog_left")).setVisibility(View.GONE);
        View close = view.findViewById(id("lt_iv_dialog_close"));
        close.setVisibility(View.VISIBLE);
        close.setOnClickListener(v -> close());
        SeaPolicyProtocolsDialog.setLink(activity, view, "lt_tv_privacy", "lt_privacy_common_privacy_policy", 1);
        SeaPolicyProtocolsDialog.setLink(activity, view, "lt_tv_license", "lt_privacy_common_user_agreement", 2);
        TextView withdraw = view.findViewById(id("lt_btn_dialog_right"));
        withdraw.setText(SeaResUtil.getString("lt_privacy_common_withdraw"));
        withdraw.setOnClickListener(v -> OverseaShowTipDialogManager.getInstance().showCancelPrivacyPolicy(activity,
                new OverseaShowTipDialogManager.DClickListener() {
                    @Override
                    public boolean right() {
                        return false;
                    }

                    @Override
                    public boolean left() {
                        if (mCancelListener != null) {
                            mCancelListener.call(null);
                        }
                        DialogStack.getInstance().clear();
                        return true;
                    }
                }));
    }

    public void setCancelListener(SingleCall cancelListener) {
        mCancelListener = cancelListener;
    }
}
