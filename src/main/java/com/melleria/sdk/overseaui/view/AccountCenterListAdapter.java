/*
 * Turns the account center's row beans into row views: the row's icon and its label.
 */
package com.melleria.sdk.overseaui.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melleria.base.utils.ResUtil;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.overseaui.bean.AccountCenterItemBean;

import java.util.List;

public class AccountCenterListAdapter extends BaseAdapter {

    private final Activity mActivity;
    private final int mLayoutResId;
    /**
     * The caller's list is stored as given, not copied, so changes to it show in the rows once the
     * adapter is notified.
     */
    private final List<AccountCenterItemBean> mItems;

    public AccountCenterListAdapter(Activity activity, UserBean userBean, int layoutResId, List<AccountCenterItemBean> items) {
        mActivity = activity;
        mLayoutResId = layoutResId;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public AccountCenterItemBean getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it stays with the slot, not with an item, when the
        // list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so every field set below must be set on every call or
        // the row keeps the previous item's value.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mActivity).inflate(mLayoutResId, parent, false);
        AccountCenterItemBean item = getItem(position);
        // View ids are looked up by name through ResUtil on each call, so the layout passed in
        // must contain views named lt_iv_item_icon and lt_tv_item_name.
        ImageView icon = view.findViewById(ResUtil.getResId(mActivity, "id", "lt_iv_item_icon"));
        icon.setImageResource(item.getItemIconRes());
        TextView name = view.findViewById(ResUtil.getResId(mActivity, "id", "lt_tv_item_name"));
        name.setText(item.getItemName());
        return view;
    }
}
