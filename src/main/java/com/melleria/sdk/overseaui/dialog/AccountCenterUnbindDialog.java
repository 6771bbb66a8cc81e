/*
 * Lists the channels bound to the account, each with an unbind button that hands its item to the
 * unbind call; the back button takes the dialog off DialogStack.
 */
package com.melleria.sdk.overseaui.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melleria.base.utils.ResUtil;
import com.melleria.base.utils.UIUtil;
import com.melleria.sdk.constant.OverseaBaseConstant.AccountCenterConstant;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.overseaui.base.BaseCommonDialog;
import com.melleria.sdk.overseaui.base.DialogStack;
import com.melleria.sdk.overseaui.bean.AccountCenterUnbindItemBean;
import com.melleria.sdk.utils.SeaResUtil;

import java.util.List;

/**
 * Built only through createDialog; rows are inflated once in the constructor, so a changed channel
 * list needs a new dialog.
 */
public class AccountCenterUnbindDialog extends BaseCommonDialog {

    /**
     * Gets the item of the pressed row; while unset the unbind buttons do nothing.
     */
    private OptCallBack<AccountCenterUnbindItemBean> mCallUnbind;

    public static AccountCenterUnbindDialog createDialog(Activity activity, List<AccountCenterUnbindItemBean> items) {
        return new AccountCenterUnbindDialog(activity, items);
    }

    private AccountCenterUnbindDialog(Activity activity, List<AccountCenterUnbindItemBean> items) {
        super(activity);
        // Widths are 0.85 and 0.5 of the screen in portrait and landscape, heights 0 wrap the
        // rows; e.g. a 1080 px portrait width gives 918 px.
        setLayoutRatio(0.85f, 0f, 0.5f, 0f);
        // No OnCreateSubViewListener can be set before this call in the constructor, so none runs
        // for this layout.
        setContentView(AccountCenterConstant.LAYOUT_ID_UNBIND_DIALOG, false);
        View view = getContentView();
        TextView title = view.findViewById(id(AccountCenterConstant.VIEW_ID_UNBIND_DIALOG_TV_TITLE));
        title.setText(SeaResUtil.getString(AccountCenterConstant.TEXT_ID_UNBIND_DIALOG_TV_TITLE));
        view.findViewById(id(AccountCenterConstant.VIEW_ID_UNBIND_DIALOG_BTN_BACK))
                .setOnClickListener(v -> DialogStack.getInstance().pop(activity));
        LinearLayout panel = view.findViewById(id(AccountCenterConstant.VIEW_ID_UNBIND_DIALOG_LL_PANEL));
        int itemLayout = ResUtil.getResId(activity, "layout", AccountCenterConstant.LAYOUT_ID_UNBIND_DIALOG_ITEM);
        for (AccountCenterUnbindItemBean item : items) {
            // Inflated against the panel for its layout params but not attached; addView below
            // attaches it.
            View row = LayoutInflater.from(activity).inflate(itemLayout, panel, false);
            ImageView icon = row.findViewById(id(AccountCenterConstant.VIEW_ID_ITEM_IV_ICON));
            // iconRes must already be a resolved drawable id, as setImageResource takes it
            // directly.
            icon.setImageResource(item.getIconRes());
            TextView name = row.findViewById(id(AccountCenterConstant.VIEW_ID_ITEM_TV_NAME));
            name.setText(item.getItemName());
            TextView unbind = row.findViewById(id(AccountCenterConstant.VIEW_ID_ITEM_BTN_UNBIND));
            unbind.setText(SeaResUtil.getString("lt_account_unbind_button"));
            UIUtil.setOnTouchScale(unbind);
            // Each lambda captures its own loop item, so a button reports the item of its own row.
            unbind.setOnClickListener(v -> {
                if (mCallUnbind != null) {
                    mCallUnbind.onComplete(item);
                }
            });
            panel.addView(row);
        }
    }

    public void setCallUnbind(OptCallBack<AccountCenterUnbindItemBean> callUnbind) {
        mCallUnbind = callUnbind;
    }
}
