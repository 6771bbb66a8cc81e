/*
 * Tip dialog with a title, a message, a close icon and up to two buttons; a button shows once it
 * is given a text. A button or icon with a listener leaves closing to that listener, otherwise it
 * closes the dialog.
 */
package com.melleria.sdk.overseaui.dialog;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melleria.base.utils.PreCheck;
import com.melleria.base.utils.ResUtil;
import com.melleria.sdk.framework.callback.SingleCall;
import com.melleria.sdk.overseaui.base.BaseCommonDialog;

public class OverseaTipsDialog extends BaseCommonDialog {

    private final String mCopyText;
    private final TextView mTvTitle;
    private final TextView mTvMessage;
    private final TextView mBtnLeft;
    private final TextView mBtnRight;
    private final ImageView mIvClose;
    private SingleCall mCloseListener;
    private String mLeftText = "";

    /**
     * @param anyway      back closes the dialog even without a back listener
     * @param longMessage the message is long text, aligned to the start
     */
    public OverseaTipsDialog(Activity activity, boolean anyway, boolean longMessage) {
        this(activity, anyway, longMessage, null);
    }

    /**
     * @param copyText part of the message to underline, the text the user can copy
     */
    public OverseaTipsDialog(Activity activity, boolean anyway, boolean longMessage, String copyText) {
        super(activity);
        mCopyText = copyText;
        setLayoutRatio(0.85f, 0f, 0.5f, 0f);
        setContentView("ltsea_tips_dialog", false);
        setCancelable(anyway);
        View view = getContentView();
        mTvTitle = view.findViewById(id("lt_tv_dialog_title"));
        mTvMessage = view.findViewById(id("lt_tv_dialog_message"));
        mBtnLeft = view.findViewById(id("lt_btn_dialog_left"));
        mBtnRight = view.findViewById(id("lt_btn_dialog_right"));
        mIvClose = view.findViewById(id("lt_iv_dialog_close"));
        if (longMessage) {
            mTvMessage.setGravity(Gravity.START);
        }
        mIvClose.setOnClickListener(v -> {
            if (mCloseListener != null) {
                mCloseListener.call(null);
            } else {
                close();
            }
        });
    }

    public OverseaTipsDialog setTitle(String title) {
        mTvTitle.setText(title);
        return this;
    }

    public OverseaTipsDialog setMessage(String message) {
        if (!PreCheck.isAnyBlank(message, mCopyText) && message.contains(mCopyText)) {
            SpannableString text = new SpannableString(message);
            int start = message.indexOf(mCopyText);
            text.setSpan(new UnderlineSpan(), start, start + mCopyText.length(), 0);
            mTvMessage.setText(text);
        } else {
            mTvMessage.setText(message);
        }
        return this;
    }

    public OverseaTipsDialog setMessage(String message, View.OnClickListener listener) {
        mTvMessage.setOnClickListener(listener);
        return setMessage(message);
    }

    public OverseaTipsDialog setLeftButton(String text, View.OnClickListener listener) {
        mLeftText = text;
        return setButton(mBtnLeft, text, listener);
    }

    public OverseaTipsDialog setRightButton(String text, View.OnClickListener listener) {
        return setButton(mBtnRight, text, listener);
    }

    private OverseaTipsDialog setButton(TextView button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(PreCheck.isAnyBlank(text) ? View.GONE : View.VISIBLE);
        button.setOnClickListener(listener != null ? listener : v -> close());
        return this;
    }

    /**
     * Keeps the left button disabled for the given time, counting the seconds down in its text.
     */
    public void setLeftCountDown(int millis) {
        mBtnLeft.setEnabled(false);
        mBtnLeft.setAlpha(0.5f);
        new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long left) {
                mBtnLeft.setText(mLeftText + " (" + (left + 999) / 1000 + ")");
            }

            @Override
            public void onFinish() {
                mBtnLeft.setText(mLeftText);
                mBtnLeft.setEnabled(true);
                mBtnLeft.setAlpha(1f);
            }
        }.start();
    }

    public void setCloseListener(SingleCall closeListener) {
        mCloseListener = closeListener;
    }

    public void setCloseVisible(int visibility) {
        mIvClose.setVisibility(visibility);
    }

    public void setCloseIcon(int resId) {
        mIvClose.setImageResource(resId);
    }

    /**
     * Marks each button as the main action (filled) or a minor one.
     */
    public void setBtn(boolean leftMain, boolean rightMain) {
        style(mBtnLeft, leftMain);
        style(mBtnRight, rightMain);
    }

    private void style(TextView button, boolean main) {
        button.setBackgroundResource(ResUtil.getResId(getContext(), "drawable", main ? "lt_ui_btn_main" : "lt_ui_btn_minor"));
        button.setTextColor(getContext().getResources().getColor(
                ResUtil.getResId(getContext(), "color", main ? "lt_ui_btn_main_text" : "lt_ui_btn_minor_text")));
    }
}
