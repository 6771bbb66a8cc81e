/*
 * Login picker: one button per login plug in the order given, each handing the plug's name to the
 * item listener; the close icon goes to the close listener.
 */
package com.melleria.sdk.overseaui.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melleria.base.utils.ResUtil;
import com.melleria.base.utils.UIUtil;
import com.melleria.sdk.framework.callback.SingleCall;
import com.melleria.sdk.framework.plug.Plug;
import com.melleria.sdk.overseaui.base.BaseCommonDialog;
import com.melleria.sdk.utils.SeaResUtil;

import java.util.Locale;
import java.util.Set;

/**
 * Rows follow the Set's iteration order, so the caller's Set type decides the order of the
 * buttons.
 */
public class LoginEntryDialog extends BaseCommonDialog {

    /**
     * Gets the plug's raw name, not the label shown on the button.
     */
    private SingleCall mItemClick;
    /**
     * While unset, the close icon falls back to close(), which pops DialogStack when this dialog
     * is on top and otherwise dismisses it.
     */
    private SingleCall mCloseListener;

    public LoginEntryDialog(Activity activity, Set<Plug> plugs) {
        super(activity);
        // 0.85 of the screen width in portrait, 0.45 in landscape; both heights wrap the content.
        setLayoutRatio(0.85f, 0f, 0.45f, 0f);
        setContentView("ltsea_login_entry_dialog", false);
        View view = getContentView();
        TextView title = view.findViewById(ResUtil.getResId(activity, "id", "lt_tv_dialog_title"));
        title.setText(SeaResUtil.getString("lt_android_login_login_text"));
        view.findViewById(ResUtil.getResId(activity, "id", "lt_iv_dialog_close")).setOnClickListener(v -> {
            if (mCloseListener != null) {
                mCloseListener.call(null);
            } else {
                close();
            }
        });
        LinearLayout panel = view.findViewById(ResUtil.getResId(activity, "id", "lt_ll_login_entry_panel"));
        int itemLayout = ResUtil.getResId(activity, "layout", "ltsea_item_login_entry");
        for (Plug plug : plugs) {
            // The label below is derived from name, e.g. GooglePlugin shows Google and
            // FacebookPlug shows Facebook, while PlugGoogle keeps its text since only a trailing
            // suffix is stripped.
            String name = plug.getPlugName();
            // The item layout's root must be a TextView, or this cast throws.
            TextView item = (TextView) LayoutInflater.from(activity).inflate(itemLayout, panel, false);
            // The guest plug gets the localized guest label, a channel plug its name without the suffix.
            item.setText(name.toLowerCase(Locale.ROOT).contains("guest")
                    ? SeaResUtil.getString("lt_login_common_account_center_guest")
                    : name.replaceFirst("Plug(in)?$", ""));
            UIUtil.setOnTouchScale(item);
            // Each listener captures its own name, so a tap reports the plug of that row.
            item.setOnClickListener(v -> {
                if (mItemClick != null) {
                    mItemClick.call(name);
                }
            });
            panel.addView(item);
        }
    }

    public void setItemClick(SingleCall itemClick) {
        mItemClick = itemClick;
    }

    public void setCloseListener(SingleCall closeListener) {
        mCloseListener = closeListener;
    }
}
