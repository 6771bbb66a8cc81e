/*
 * Holds the current user in memory and persists users as JSON through SPUtils in two stores: one
 * for the auto-login user and one for the guest or local user. Account flows read and change the
 * in-memory user through getLoginUser, setLoginUser and the bind-list helpers, then save it with
 * explicit calls; changing the in-memory user never writes either store by itself. A separate
 * store holds flags about policy reporting.
 */
package com.melleria.sdk.base.account;

import android.app.Activity;
import android.text.TextUtils;

import com.melleria.base.ConfigService;
import com.melleria.base.utils.PreCheck;
import com.melleria.base.utils.SPUtils;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.constant.OverseaBaseConstant;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.log.MLog;
import com.melleria.sdk.utils.HttpHeaderHelper;

public class UserManager {

    private UserBean mUserBean;

    /**
     * The holder class defers creating the instance until getInstance is first called, and class
     * initialization makes that creation happen once.
     */
    private static class UserManagerHolder {
        private static final UserManager INSTANCE = new UserManager();
    }

    public static UserManager getInstance() {
        return UserManagerHolder.INSTANCE;
    }

    private UserManager() {
    }

    /**
     * Counts as logged in only when a user is set and both its user name and user id are
     * non-empty.
     */
    public boolean isUserLogin() {
        return mUserBean != null
                && !TextUtils.isEmpty(mUserBean.getUserName())
                && !TextUtils.isEmpty(mUserBean.getUserId());
    }

    public boolean isGuestUser(UserBean user) {
        if (null == user) {
            return false;
        }
        // A user is a guest if its flag is "1" or if its user name equals the name stored in the
        // guest record.
        if (OverseaBaseConstant.ACCOUNT_IS_GUEST.equals(user.getIsGuest())) {
            return true;
        }
        UserBean localUser = loadLocalUser();
        if (null != localUser && user.getUserName() != null) {
            String name = user.getUserName();
            if (name != null && name.equals(localUser.getUsername())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Save user bean
     *
     * @param user
     */
    public void saveNewUser(UserBean user) {
        try {
            // Overwrites the single auto-login entry; getAutoLoginUser reads it back and
            // userLogout blanks it.
            SPUtils.put("melleria_user_info", "user_info", GsonUtils.toJson(user));
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * Retrieve automatic Login User bean
     */
    public UserBean getAutoLoginUser() {
        try {
            String userBeanString = SPUtils.getString("melleria_user_info", "user_info", "");
            MLog.d("MelleriaSDKLogin", "自动登录用户信息: " + (TextUtils.isEmpty(userBeanString) ? "none" : "present"));
            // A blank stored string means no auto-login user, and parse errors are logged; both
            // give null.
            if (!PreCheck.isAnyBlankOrNull(userBeanString)) {
                return GsonUtils.fromJson(userBeanString, UserBean.class);
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        return null;
    }

    /**
     * Get current login user bean, creating an empty one if absent
     */
    public UserBean getLoginUser() {
        // Never returns null: with no current user an empty UserBean is created and kept, so later
        // calls return that same object.
        if (mUserBean == null) {
            mUserBean = new UserBean();
        }
        return mUserBean;
    }

    /**
     * Set current login user bean
     */
    public void setLoginUser(UserBean userBean) {
        // Log
        MLog.d("保存当前用户登录信息setLoginUser" + userBean);
        // real Set Login User bean
        mUserBean = userBean;
        // Add user id to all headers
        HttpHeaderHelper.getInstance().addPulicUserIdHeader(mUserBean);
    }

    /**
     * 退出登录，清楚本地缓存的登录状态信息
     */
    public void userLogout() {
        // Log
        MLog.d("清除当前用户登录信息userLogout");
        // Only the auto-login entry is blanked; the guest record stays until clearLocalUserInfo is
        // called.
        SPUtils.put("melleria_user_info", "user_info", "");
        // Clear current login user
        mUserBean = null;
    }

    public void clearLocalUserInfo() {
        // Blanks the guest record and drops the in-memory user but leaves the auto-login entry in
        // place.
        SPUtils.put("melleria_guest_user_info", "guest_user_info", "");
        // Clear current login user
        mUserBean = null;
    }

    public void saveGuestUser(UserBean user) {
        SPUtils.put("melleria_guest_user_info", "guest_user_info", GsonUtils.toJson(user));
    }

    public UserBean loadLocalUser() {
        try {
            String userBeanString = SPUtils.getString("melleria_guest_user_info", "guest_user_info", "");
            if (!PreCheck.isAnyBlankOrNull(userBeanString)) {
                return GsonUtils.fromJson(userBeanString, UserBean.class);
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        return null;
    }

    public UserBean createRegisterInfo() {
        // new user bean
        UserBean userInfo = new UserBean();
        // Set Up the game
        userInfo.setGame(ConfigService.getService().getGameInfo().getGame());
        // Set Channel
        userInfo.setChannelNo(ConfigService.getService().getGameInfo().getChannel());
        // Set Media
        userInfo.setMedia(ConfigService.getService().getGameInfo().getMedia());

        return userInfo;
    }

    /**
     * Appends to the comma-separated bind list without checking for duplicates, e.g. "2" plus "5"
     * gives "2,5"; when the list is blank the channel also becomes the login channel type.
     */
    public void updateBindChannels(String bindChannel) {
        if (mUserBean == null)
            mUserBean = new UserBean();

        String channelBind = mUserBean.getBind();
        if (PreCheck.isAnyBlankOrNull(channelBind)) {
            mUserBean.setBind(String.valueOf(bindChannel));
            mUserBean.setChannelType(bindChannel);
        } else {
            channelBind = channelBind.concat("," + bindChannel);
            mUserBean.setBind(channelBind);
        }
    }

    // Update the current user's binding channels after successful unbinding
    public void updateUnboundChannel(String unboundChannel) {
        if (mUserBean == null)
            mUserBean = new UserBean();

        // Nothing changes when the bind list is blank; when the removed channel was the login
        // channel and the list ends up empty, the channel type becomes "0".
        String channelBind = mUserBean.getBind();
        if (!PreCheck.isAnyBlankOrNull(channelBind)) {
            // Remove bound channels from the original binding channel list
            channelBind = removeElement(channelBind, unboundChannel);
            mUserBean.setBind(channelBind);

            // If the login channel matches the unbound channel, update the login channel.
            if (unboundChannel.equals(mUserBean.getChannelType())) {
                if (channelBind.isEmpty()) {
                    mUserBean.setChannelType("0");
                } else {
                    mUserBean.setChannelType(channelBind.split(",")[0]);
                }
            }
        }
    }


    // Split strings remove Specify elements
    private String removeElement(String list, String element) {
        // Drops every item equal to the element and rejoins the rest, e.g. "2,5,7" without "5"
        // gives "2,7"; a comma is added only between kept items.
        String[] items = list.split(",");
        StringBuilder builder = new StringBuilder();
        for (String item : items) {
            if (!item.equals(element)) {
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(item);
            }
        }
        return builder.toString();
    }

    /**
     * 已经上报不再次上报
     *
     * @return
     */
    public boolean isSeaPolicyAgreementReport(String policyName) {
        // Each policy has its own key, "policyReport_" followed by the name, and the result is
        // false when nothing was stored.
        return SPUtils.getBoolean("oversea_policy_tags_file", "policyReport_"+policyName, false);
    }


    /**
     * 检测弹框是否有效
     * @param activity
     * @return
     */
    public boolean isSeaFirstPolicyExist(Activity activity) {
        // Reads one stored flag that is false when never written.
        return SPUtils.getBoolean("oversea_policy_tags_file", "oversea_first_policy_is_dialog_exist", false);
    }

    /**
     * token
     * @return
     */
    public String getLoginToken() {
        // Gives an empty string, not null, when no user is set.
        if (mUserBean != null) {
            return mUserBean.getToken();
        }
        return "";
    }

}
