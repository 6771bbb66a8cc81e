package com.melleria.sdk.plug.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.melleria.sdk.overseaui.base.DialogStack;
import com.melleria.sdk.overseaui.view.OverseaShowTipDialogManager;
import com.melleria.sdk.utils.SeaResUtil;

/**
 * The account center's policy dialog: the consent dialog's links to the privacy policy and the
 * terms, a close icon and a withdraw button. Withdrawing is confirmed in a tip dialog; then the
 * cancel listener revokes the consent and the SDK's dialogs close, as the user is signed out.
 */
public class AccountCenterPrivacyDialog extends SeaPolicyProtocolsDialog {

    public AccountCenterPrivacyDialog(Activity activity) {
        super(activity);
        View view = getContentView();
        view.findViewById(id("lt_tv_dialog_message")).setVisibility(View.GONE);
        view.findViewById(id("lt_btn_dialog_left")).setVisibility(View.GONE);
        View close = view.findViewById(id("lt_iv_dialog_close"));
        close.setVisibility(View.VISIBLE);
        close.setOnClickListener(v -> close());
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
                        call(mCancelListener);
                        DialogStack.getInstance().clear();
                        return true;
                    }
                }));
    }
}
