/*
 * Base of the SDK's dialogs: a borderless window sized as a share of the screen per orientation,
 * its layout inflated by name. Back, and a touch outside when allowed, go through close(), which
 * takes the dialog off DialogStack when it is on top there.
 */
package com.melleria.sdk.overseaui.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.melleria.base.utils.ResUtil;
import com.melleria.sdk.framework.callback.SingleCall;

public class BaseCommonDialog extends Dialog {

    public interface OnCreateSubViewListener {
        void onCreateSubView(View view, int childViewId);
    }

    private final Activity mOwner;
    private OnCreateSubViewListener mOnCreateSubViewListener;
    private View mContentView;
    private SingleCall mBackListener;
    /**
     * Width and height as shares of the screen, portrait then landscape; 0 wraps the content.
     */
    private final float[] mRatio = new float[4];

    public BaseCommonDialog(Activity activity) {
        super(activity);
        mOwner = activity;
        setOwnerActivity(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOnCancelListener(dialog -> close());
    }

    /** A view id of the SDK's layouts, by name. */
    protected int id(String name) {
        return ResUtil.getResId(getContext(), "id", name);
    }

    public void setOnCreateSubViewListener(OnCreateSubViewListener listener) {
        mOnCreateSubViewListener = listener;
    }

    public void setLayoutRatio(float portraitWidth, float portraitHeight, float landscapeWidth, float landscapeHeight) {
        mRatio[0] = portraitWidth;
        mRatio[1] = portraitHeight;
        mRatio[2] = landscapeWidth;
        mRatio[3] = landscapeHeight;
    }

    public void setContentView(String layoutName, boolean canceledOnTouchOutside) {
        int layoutId = ResUtil.getResId(mOwner, "layout", layoutName);
        mContentView = LayoutInflater.from(mOwner).inflate(layoutId, null);
        setContentView(mContentView);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
        if (mOnCreateSubViewListener != null) {
            mOnCreateSubViewListener.onCreateSubView(mContentView, layoutId);
        }
    }

    public View getContentView() {
        return mContentView;
    }

    @Override
    protected void onStart() {
        super.onStart();
        DisplayMetrics metrics = mOwner.getResources().getDisplayMetrics();
        int offset = mOwner.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 0;
        getWindow().setLayout(size(mRatio[offset], metrics.widthPixels), size(mRatio[offset + 1], metrics.heightPixels));
    }

    private static int size(float ratio, int screen) {
        return ratio > 0 ? (int) (ratio * screen) : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Closes the dialogs stacked above this one.
     */
    public void cleanAll() {
        DialogStack.getInstance().popAbove(this, mOwner);
    }

    /** Back goes to this listener, which decides whether the dialog closes. */
    public void setBackListener(SingleCall backListener) {
        mBackListener = backListener;
    }

    @Override
    public void onBackPressed() {
        if (mBackListener != null) {
            mBackListener.call(null);
        } else {
            super.onBackPressed();
        }
    }

    public void close() {
        if (DialogStack.getInstance().isShow(this, mOwner)) {
            DialogStack.getInstance().pop(mOwner);
        } else {
            dismiss();
        }
    }
}
