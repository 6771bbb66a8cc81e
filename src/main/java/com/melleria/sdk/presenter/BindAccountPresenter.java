/*
 * Binds a sign-in channel to the logged-in account: a picker lists the login channels the account
 * has not bound yet, and the picked channel's plug signs in for the bind and hands its token to
 * ChannelBindAccountProcess, which answers the game's bind callback.
 */
package com.melleria.sdk.presenter;

import android.app.Activity;
import android.widget.TextView;

import com.melleria.base.utils.PreCheck;
import com.melleria.base.utils.ResUtil;
import com.melleria.sdk.base.account.ChannelBindAccountProcess;
import com.melleria.sdk.base.account.UserManager;
import com.melleria.sdk.constant.OverseaBaseConstant.LoginType;
import com.melleria.sdk.framework.base.Singleton;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.plug.Plug;
import com.melleria.sdk.framework.plug.PlugRouter;
import com.melleria.sdk.log.MLog;
import com.melleria.sdk.overseaui.base.DialogStack;
import com.melleria.sdk.overseaui.dialog.LoginEntryDialog;
import com.melleria.sdk.utils.SeaResUtil;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class BindAccountPresenter {

    private static final String TAG = "BindAccountPresenter";

    /**
     * The presenter is created on the first get and then shared.
     */
    private static final Singleton<BindAccountPresenter> BindAccountPresenterSingleton = new Singleton<BindAccountPresenter>() {
        @Override
        public BindAccountPresenter create() {
            return new BindAccountPresenter();
        }
    };

    public static BindAccountPresenter getInstance() {
        return BindAccountPresenterSingleton.get();
    }

    /**
     * Set by initView, which must run before showBindAccountDialog; the dialog, its title lookup
     * and DialogStack all use it.
     */
    private Activity mActivity;
    /**
     * Passed to the picked plug's doSdkBindAccount, and to bindResultNotify when the picker is
     * closed.
     */
    private OptCallBack mGameBindAccountCallback;

    private BindAccountPresenter() {
    }

    public void initView(Activity activity) {
        mActivity = activity;
    }

    public void setGameBindAccountCallback(OptCallBack gameBindAccountCallback) {
        mGameBindAccountCallback = gameBindAccountCallback;
    }

    public void showBindAccountDialog() {
        String bind = UserManager.getInstance().getLoginUser().getBind();
        // The bind field is a comma-separated list of channel types. A blank value gives an empty
        // list, and "A,B" gives [A, B]. Entries are matched exactly, without trimming.
        List<String> bound = Arrays.asList(PreCheck.isAnyBlankOrNull(bind) ? new String[0] : bind.split(","));
        // The LinkedHashSet keeps the router's order and drops a plug listed twice.
        Set<Plug> plugs = new LinkedHashSet<>();
        for (Plug plug : PlugRouter.getRouter().getPlugsByCategory("LOGIN_CATEGORY")) {
            String channelType = channelType(plug.getPlugName());
            // Guest is never offered. A plug whose name fits no known prefix is classed as guest
            // by channelType, so it is left out as well.
            if (!LoginType.GUEST.equals(channelType) && !bound.contains(channelType)) {
                plugs.add(plug);
            }
        }
        LoginEntryDialog dialog = new LoginEntryDialog(mActivity, plugs);
        TextView title = dialog.getContentView().findViewById(ResUtil.getResId(mActivity, "id", "lt_tv_dialog_title"));
        title.setText(SeaResUtil.getString("lt_login_common_account_center_bind"));
        // The picker is popped before the async call, so the plug's own sign-in UI is not shown
        // under it.
        dialog.setItemClick(plugName -> {
            MLog.d(TAG, "bind with " + plugName);
            DialogStack.getInstance().pop(mActivity);
            PlugRouter.getRouter().executeSDKFuncAsync(mGameBindAccountCallback, String.valueOf(plugName), "doSdkBindAccount");
        });
        // Closing the picker still answers the game: it reports "-1" with the localised cancel
        // text plus "(close)[-208]".
        dialog.setCloseListener(value -> {
            DialogStack.getInstance().pop(mActivity);
            ChannelBindAccountProcess.getInstance().bindResultNotify("-1",
                    SeaResUtil.getString("lt_other_common_cancel") + "(close)[-208]", null, null, mGameBindAccountCallback);
        });
        // Without this, back could dismiss the picker without the close listener firing, and the
        // game's callback would get no answer.
        dialog.setCancelable(false);
        DialogStack.getInstance().push(dialog, mActivity);
    }

    /**
     * The channel of a login plug by its name, as the login entry classifies it.
     */
    private static String channelType(String plugName) {
        // Locale.ROOT keeps the prefix checks stable under locales with special case rules. For
        // example, "GoogleLogin" becomes "googlelogin" and matches "go". The first matching prefix
        // wins, in the order shown.
        String name = plugName.toLowerCase(Locale.ROOT);
        if (name.startsWith("go")) {
            return LoginType.GOOGLE;
        } else if (name.startsWith("fa")) {
            return LoginType.FACEBOOK;
        } else if (name.startsWith("am")) {
            return LoginType.AMAZON;
        } else if (name.startsWith("twi")) {
            return LoginType.TWITTER;
        }
        return LoginType.GUEST;
    }
}
