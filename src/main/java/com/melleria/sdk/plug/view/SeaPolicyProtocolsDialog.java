/*
 * Inflates the consent layout, fills the title, tip, link and button texts from SeaResUtil keys,
 * and wires each link to its policy page. The decline and agree buttons call whichever listeners
 * are set when they are clicked, so the setters may run after construction.
 * AccountCenterPrivacyDialog reuses the same view ids to hide or repurpose parts of the layout.
 */
package com.melleria.sdk.plug.view;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.melleria.sdk.framework.callback.SingleCall;
import com.melleria.sdk.overseaui.base.BaseCommonDialog;
import com.melleria.sdk.plug.utils.PolicyUtil;
import com.melleria.sdk.utils.BusinessUtil;
import com.melleria.sdk.utils.SeaResUtil;

/**
 * The consent dialog of the first run: the read-protocol tip, links to the privacy policy and the
 * terms, decline (cancel listener) and agree (confirm listener); back goes to the back listener.
 * The listeners decide whether the dialog closes.
 */
public class SeaPolicyProtocolsDialog extends BaseCommonDialog {

    private SingleCall mConfirmListener;
    /**
     * Protected so subclasses can invoke the decline path from their own buttons.
     */
    protected SingleCall mCancelListener;

    public SeaPolicyProtocolsDialog(Activity activity) {
        super(activity);
        setLayoutRatio(0.85f, 0f, 0.5f, 0f);
        setContentView("ltsea_policy_protocols_dialog", false);
        View view = getContentView();
        ((TextView) view.findViewById(id("lt_tv_dialog_title"))).setText(SeaResUtil.getString("lt_login_common_account_center_privacy"));
        ((TextView) view.findViewById(id("lt_tv_dialog_message"))).setText(SeaResUtil.getString("lt_privacy_common_read_protocol"));
        setLink(activity, view, "lt_tv_privacy", "lt_privacy_common_privacy_policy", 1);
        setLink(activity, view, "lt_tv_license", "lt_privacy_common_user_agreement", 2);
        // The lambdas read the field on click, so a listener set later still fires. With none set,
        // a click does nothing and the dialog stays open.
        setButton(view, "lt_btn_dialog_left", "lt_privacy_common_disagree", v -> call(mCancelListener));
        setButton(view, "lt_btn_dialog_right", "lt_android_read_and_agree_text", v -> call(mConfirmListener));
    }

    private void setButton(View view, String viewId, String textKey, View.OnClickListener listener) {
        TextView button = view.findViewById(id(viewId));
        button.setText(SeaResUtil.getString(textKey));
        button.setOnClickListener(listener);
    }

    /**
     * A link opens its policy page (PolicyUtil kind) in the SDK's web view.
     */
    private void setLink(Activity activity, View view, String viewId, String textKey, int kind) {
        TextView link = view.findViewById(id(viewId));
        link.setText(SeaResUtil.getString(textKey));
        // The OR keeps the view's existing paint flags and adds only the underline.
        link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The URL is built on each click, so it carries the game and language code current at that
        // moment.
        link.setOnClickListener(v -> BusinessUtil.openSDKActivity(activity, PolicyUtil.getPrivacyProtocolUrl(activity, kind)));
    }

    protected static void call(SingleCall listener) {
        if (listener != null) {
            // Listeners always receive null, since these buttons carry no value.
            listener.call(null);
        }
    }

    public void setConfirmListener(SingleCall confirmListener) {
        mConfirmListener = confirmListener;
    }

    public void setCancelListener(SingleCall cancelListener) {
        mCancelListener = cancelListener;
    }
}
