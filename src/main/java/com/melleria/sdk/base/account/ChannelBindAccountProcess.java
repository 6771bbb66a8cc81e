/*
 * Links a third-party channel account to the signed-in user: checkBindStatus asks the login server
 * whether the channel is already linked, the reply shows either an already-bound tip or a bind
 * confirmation dialog, and confirming sends the bind request, whose reply updates and saves the
 * local user. Almost every outcome ends in bindResultNotify, which hands OptCallBack.onComplete a
 * JSON string of status, message, nickname, channel type and user id; transport failures go to
 * onError instead. One shared instance keeps the nickname, channel type and photo from the latest
 * checkBindStatus call, and all later steps read them.
 */
package com.melleria.sdk.base.account;

import android.app.Activity;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.melleria.base.ConfigService;
import com.melleria.base.constant.HttpStatusCodes;
import com.melleria.base.entity.GameConfig;
import com.melleria.base.http.DomainRaceHelper;
import com.melleria.base.utils.PreCheck;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.constant.OverseaBaseConstant;
import com.melleria.sdk.env.UrlManager;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.framework.base.Singleton;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.callback.SingleCall;
import com.melleria.sdk.http.Call;
import com.melleria.sdk.http.Callback;
import com.melleria.sdk.http.HttpUtils;
import com.melleria.sdk.http.Request;
import com.melleria.sdk.http.Response;
import com.melleria.sdk.log.MLog;
import com.melleria.sdk.overseaui.base.DialogStack;
import com.melleria.sdk.overseaui.dialog.WelcomeBar;
import com.melleria.sdk.overseaui.view.OverseaShowTipDialogManager;
import com.melleria.sdk.utils.SeaResUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description： Channel binding process: Check binding status ==> Bind confirmation dialog ==> Channel binding ==> Notify the caller with the result
 *
 **/
public class ChannelBindAccountProcess {

    /**
     * Created lazily by Singleton on the first getInstance call, so the game and channel
     * identifiers below are read from ConfigService once, at that moment, and kept for the life of
     * the instance.
     */
    private static final Singleton<ChannelBindAccountProcess> ChannelBindProcessSingleton = new Singleton<ChannelBindAccountProcess>() {
        @Override
        public ChannelBindAccountProcess create() {
            return new ChannelBindAccountProcess();
        }
    };

    public static ChannelBindAccountProcess getInstance() {
        return ChannelBindProcessSingleton.get();
    }

    /**
     * Sent with both the status check and the bind request; they stay null if the game config was
     * missing or reading it threw at construction.
     */
    private String mGame;
    private String mChannelNo;

    // Used to record binding information
    private String mNickName;
    /**
     * Overwritten at each checkBindStatus call and read when building every result, so they hold
     * the values of the most recently started flow.
     */
    private String mChannelType;
    private String mProfilePhoto;

    private ChannelBindAccountProcess() {
        try {
            // Failures here are only logged so that getInstance still returns an instance;
            // requests then carry null game and channel values.
            GameConfig gameConfig = ConfigService.getService().getGameInfo();
            if (gameConfig != null) {
                this.mGame = gameConfig.getGame();
                this.mChannelNo = gameConfig.getChannel();
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * Check if the user has already associated with that channel. If not, perform the binding operation.
     */
    public void checkBindStatus(final OptCallBack bindCallBack, final Activity activity, String channelType, String thirdToken, String secret, String nickName, String profilePhoto) {
        MLog.d("ChannelBindAccountProcess_CheckBindStatus " + channelType);
        // Stored before any check so that even the early no-user failure reports the nickname and
        // channel type.
        this.mNickName = nickName;
        this.mChannelType = channelType;
        this.mProfilePhoto = profilePhoto;
        try {
            UserBean user = UserManager.getInstance().getLoginUser();
            // With no user, a short toast is shown and the flow ends with status -1 and tag -200
            // before any request is sent.
            if (null == user) {
                String msg = SeaResUtil.getString("lt_android_data_format_msg") + "[-200]" + channelType;
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                bindResultNotify("-1", msg, bindCallBack);
                return;
            }
            // The same seven parameters, including the current user's id and token and the
            // third-party token and secret, are sent again by toBind.
            Map<String, Object> params = new HashMap<>();
            params.put("channelType", channelType);
            params.put("game", mGame);
            params.put("channelNo", mChannelNo);
            params.put("userId", user.getUserId());
            params.put("token", user.getToken());
            params.put("thirdToken", thirdToken);
            params.put("secret", secret);

            // Both connect and read timeouts below are 1000 * 15 = 15000 ms, the same values
            // toBind uses.
            String bindStatusUrl = UrlManager.getLoginDomain() + "/login/checkChannelBindStatusV2.do";
            
            // Build request with timeouts
            Request.Builder builder = HttpUtils.postJson()
                    .url(bindStatusUrl)
                    .connectTimeOut(1000 * 15)
                    .readTimeOut(1000 * 15).params(params);

            // Use backup domain support
            DomainRaceHelper.getInstance().supportBackupDomainsRequestForBusiness(builder, new Callback() {
                // Transport failures skip bindResultNotify and go straight to onError, so the
                // caller gets no JSON result with a status for them.
                @Override
                public void onFailure(Call call, Throwable e) {
                    MLog.e(e);
                    if (bindCallBack != null) {
                        bindCallBack.onError(e);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // The raw body is handed on along with the token and secret, since a
                    // not-yet-bound result needs them to send the bind request.
                    handleCheckBindStatusResult(bindCallBack, activity, channelType, thirdToken, secret, response.string());
                }
            });
        } catch (Exception e) {
            MLog.e("ChannelBindAccountProcess_checkBindStatus_error:", e);
            if (bindCallBack != null) {
                bindCallBack.onError(e);
            }
        }
    }

    private void handleCheckBindStatusResult(OptCallBack bindCallBack, Activity activity, String channelType, String thirdToken, String secret, String response) {
        try {
            Map<String, Object> map = GsonUtils.fromJson(response, new TypeToken<Map<String, Object>>() {
            }.getType());
            // A null parse result ends the flow with status -4 and tag -201.
            if (null == map) {
                String msg = SeaResUtil.getString("lt_android_data_format_msg") + "[-201]" + channelType;
                bindResultNotify("-4", msg, bindCallBack);
                return;
            }
            // String.valueOf turns a missing key into the text "null" rather than a null
            // reference.
            String status = String.valueOf(map.get("status"));
            String message = String.valueOf(map.get("message"));
            if (PreCheck.isAnyBlankOrNull(status)) {
                String msg = SeaResUtil.getString("lt_android_network_abnormal_msg") + "(status)[-202]" + channelType;
                bindResultNotify("-4", msg, bindCallBack);
                return;
            }

            // The tag carries the raw server status, e.g. status 7 gives
            // "[checkBind-204][status=7]", appended to the localized error text for any status
            // other than 1.
            String tag = String.format("[checkBind-204][status=%s]", status);
            // Status 1 means the check succeeded; the data object is serialized again and parsed
            // as a string map so that bindStatus can be compared as text.
            if (HttpStatusCodes.STATUS_SUCCESS.equals(status)) {
                Object dataOb = map.get("data");
                String dataString = dataOb != null ? GsonUtils.toJson(dataOb) : "";
                Map<String, String> dataMap = GsonUtils.fromJson(dataString, new TypeToken<Map<String, String>>() {
                }.getType());

                // 1-已绑定
                if ("1".equals(dataMap.get("bindStatus"))) {
                    tipsBound(activity, bindCallBack);
                } else {
                    // Any other bindStatus, including a missing one, leads to the confirmation
                    // dialog instead of ending the flow.
                    requestServerBind(bindCallBack, activity, channelType, thirdToken, secret);
                }
            } else {
                // A status other than 1 from the check is passed through unchanged as the result
                // status.
                bindResultNotify(status, SeaResUtil.getErrorCodeString(status) + tag + channelType, bindCallBack);
            }
        } catch (Exception e) {
            // Any exception while parsing or deciding is reported as status -3 with the exception
            // message appended.
            MLog.e("ChannelBindAccountProcess_handleBindStatusResult_error:", e);
            String msg = SeaResUtil.getString("lt_android_data_format_msg") + "(exception)[-203]" + e.getMessage();
            bindResultNotify("-3", msg, bindCallBack);
        }
    }

    /**
     * Shows the already-bound tip and reports status -2 right away, without waiting on the dialog;
     * both buttons return false and report nothing further.
     */
    public void tipsBound(Activity activity, final OptCallBack bindCallBack) {
        OverseaShowTipDialogManager.getInstance().showAccountBinded(activity, new OverseaShowTipDialogManager.DClickListener() {
            @Override
            public boolean left() {
                return false;
            }

            @Override
            public boolean right() {
                return false;
            }
        });
        bindResultNotify("-2", SeaResUtil.getString("lt_login_common_has_bind_tips") + "[-205]", bindCallBack);
    }

    public void requestServerBind(OptCallBack bindCallBack, final Activity activity, String channelType, String thirdToken, String secret) {
        // The left button and the close callback both report -1 (tags -206 and -207), while the
        // right button starts toBind, which reports once the server replies.
        OverseaShowTipDialogManager.getInstance().showBindRemind(activity, new OverseaShowTipDialogManager.DClickListener() {
            @Override
            public boolean left() {
                bindResultNotify("-1", SeaResUtil.getString("lt_other_common_cancel") + "(close)[-206]" + channelType, bindCallBack);
                return false;
            }

            @Override
            public boolean right() {
                toBind(bindCallBack, activity, channelType, thirdToken, secret);
                return false;
            }
        }, new SingleCall() {
            @Override
            public void call(Object o) {
                // The close callback also pops the dialog off DialogStack itself, which the left
                // button does not do.
                bindResultNotify("-1", SeaResUtil.getString("lt_other_common_cancel") + "(close)[-207]" + channelType, bindCallBack);
                DialogStack.getInstance().pop(activity);
            }
        });
    }

    /**
     * Sends the bind request with the same parameters as the status check; the reply body is
     * passed to handleBindResult.
     */
    private void toBind(OptCallBack bindCallBack, Activity activity, String channelType, String thirdToken, String secret) {
        try {
            UserBean user = UserManager.getInstance().getLoginUser();
            if (null == user) {
                Toast.makeText(activity, SeaResUtil.getString("lt_android_data_format_msg") + "[toBind][-301]", Toast.LENGTH_SHORT).show();
                bindResultNotify("-1", SeaResUtil.getString("lt_android_data_format_msg") + "[toBind][-301]", bindCallBack);
                return;
            }

            String bindAccountUrl = UrlManager.getLoginDomain() + "/login/bindAccountV2.do";

            Map<String, Object> params = new HashMap<>();
            params.put("channelType", channelType);
            params.put("game", mGame);
            params.put("channelNo", mChannelNo);
            params.put("userId", user.getUserId());
            params.put("token", user.getToken());
            params.put("thirdToken", thirdToken);
            params.put("secret", secret);

            // Build request with timeouts
            Request.Builder builder = HttpUtils.postJson()
                    .url(bindAccountUrl)
                    .connectTimeOut(1000 * 15)
                    .readTimeOut(1000 * 15).params(params);

            // Use backup domain support
            DomainRaceHelper.getInstance().supportBackupDomainsRequestForBusiness(builder, new Callback() {
                @Override
                public void onFailure(Call call, Throwable e) {
                    MLog.e(e);
                    if (bindCallBack != null) {
                        bindCallBack.onError(e);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    handleBindResult(activity, channelType, bindCallBack, response.string());
                }
            });
        } catch (Exception e) {
            // Errors raised while building or sending the request are reported as status -1 with
            // tag -104, unlike the status check, which sends them to onError.
            MLog.e(e);
            bindResultNotify("-1", SeaResUtil.getString("lt_android_fail_text") + "[bind][-104]", bindCallBack);
        }
    }

    /**
     * Turns the bind reply into a result: success updates the in-memory bind list, reports status
     * 1, then refreshes and saves the user; any other status is passed through with localized or
     * fallback text.
     */
    private void handleBindResult(Activity activity, String channelType, OptCallBack bindCallBack, String response) {
        try {
            Map<String, Object> map = GsonUtils.fromJson(response, new TypeToken<Map<String, Object>>() {
            }.getType());
            if (null == map) {
                bindResultNotify("-5", SeaResUtil.getString("lt_android_network_abnormal_msg") + "[bind][-101]", bindCallBack);
                return;
            }

            String status = String.valueOf(map.get("status"));
            if (PreCheck.isAnyBlankOrNull(status)) {
                String msg = SeaResUtil.getString("lt_android_data_format_msg") + "(status)[bind][-102]";
                bindResultNotify("-4", msg, bindCallBack);
                return;
            }
            String tag = String.format("[bind][%s]", status);
            // Both "1" and "success" count as success here, while the status check accepts only
            // "1".
            if (HttpStatusCodes.STATUS_SUCCESS.equals(status) || HttpStatusCodes.SUCCESS.equals(status)) {
                // Bind Channel success
                UserManager.getInstance().updateBindChannels(channelType);
                // The result is sent before updateBindUserData, so the caller already sees success
                // if the local profile update then fails, since that method only logs its errors.
                bindResultNotify("1", SeaResUtil.getString("lt_android_bind_success_msg") + tag, bindCallBack);
                // Uses the fields recorded at checkBindStatus for the nickname and channel that
                // are shown in the welcome bar and merged into the bind list.
                updateBindUserData(activity, mNickName, mChannelType);
            } else {
                String code = SeaResUtil.getErrorCodeString(status);
                // When no localized text exists for the code, the message falls back to "bind
                // fail" plus the tag, e.g. "bind fail[bind][9]".
                if (PreCheck.isAnyBlankOrNull(code)) {
                    bindResultNotify(status, "bind fail" + tag, bindCallBack);
                } else {
                    String msg = code + "(" + SeaResUtil.getString("lt_login_common_bind") + ")";
                    bindResultNotify(status, msg + tag, bindCallBack);
                }
            }
        } catch (Exception e) {
            MLog.e(e);
            bindResultNotify("-1", SeaResUtil.getString("lt_android_fail_text") + "[bind][-103]" + e.getMessage(), bindCallBack);
        }
    }

    /**
     * Reports with the nickname and channel type stored at the start of the flow.
     */
    public void bindResultNotify(String status, String message, OptCallBack bindCallBack) {
        bindResultNotify(status, message, mNickName, mChannelType, bindCallBack);
    }

    /**
     * Besides building the result, when a login user with a non-blank id exists, its id is added,
     * and on status 1 its third-party image is set to the recorded photo and saved.
     */
    public void bindResultNotify(String status, String message, String nickName, String channelType, OptCallBack bindCallBack) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("status", status);
            map.put("message", message);
            map.put("nickName", nickName);
            map.put("channelType", channelType);
            UserBean userBean = UserManager.getInstance().getLoginUser();
            if (userBean != null && !PreCheck.isAnyBlankOrNull(userBean.getUserId())) {
                map.put("userId", userBean.getUserId());
                if (HttpStatusCodes.STATUS_SUCCESS.equals(status)) {
                    //Update new portrait
                    userBean.setThirdImageUrl(mProfilePhoto);
                    //Update Local Cache
                    UserManager.getInstance().saveNewUser(userBean);
                }
            }
            String result = GsonUtils.toJson(map);
            MLog.d("绑定结果：" + result);
            // With no callback the result is only logged, so a flow started with a null
            // OptCallBack runs to the end without notifying anyone.
            if (bindCallBack != null) {
                bindCallBack.onComplete(result);
            } else {
                MLog.e("bindCallBack is null！");
            }
        } catch (Exception e) {
            MLog.e(e);
            // If building the result itself throws, the caller gets onError instead of onComplete.
            if (bindCallBack != null) {
                bindCallBack.onError(e);
            } else {
                MLog.e("bindCallBack is null！", e);
            }
        }
    }

    /**
     * Called by handleBindResult after a successful bind: closes all stacked dialogs, marks the
     * user as not a guest, sets the nickname when given, merges the channel into the
     * comma-separated bind list and saves the user as both the auto-login and current user.
     */
    public void updateBindUserData(Activity activity, String nickName, String channelType) {
        try {
            DialogStack.getInstance().clear();
            UserBean userBean = UserManager.getInstance().getLoginUser();
            if (!PreCheck.isAnyBlankOrNull(nickName)) {
                userBean.setNickName(nickName);
            }
            userBean.setIsGuest(OverseaBaseConstant.ACCOUNT_NOT_GUEST);
            // With an empty bind list the user's login channel type is stored; otherwise the new
            // channel is appended only when not already contained, e.g. "1,3" plus "5" becomes
            // "1,3,5". Since handleBindResult already added it through updateBindChannels on the
            // same in-memory user, this test usually finds it and adds nothing.
            if (PreCheck.isAnyBlankOrNull(userBean.getBind())) {
                userBean.setBind(userBean.getChannelType());
            } else {
                String channelBind = userBean.getBind();
                if (!PreCheck.isAnyBlankOrNull(channelType) && !channelBind.contains(channelType)) {
                    channelBind = channelBind.concat("," + channelType);
                    userBean.setBind(channelBind);
                }
            }
            UserManager.getInstance().saveNewUser(userBean);
            UserManager.getInstance().setLoginUser(userBean);

            // If the stored guest record belongs to the same user id, its password is carried over
            // and the updated user replaces that guest record too.
            UserBean localUser = UserManager.getInstance().loadLocalUser();
            if (localUser != null && userBean.getUserId().equals(localUser.getUserId())) {
                userBean.setUserpwd(localUser.getUserpwd());
                userBean.setUsername(userBean.getUserName());
                UserManager.getInstance().saveGuestUser(userBean);
            }

            // The welcome bar greets with the passed nickname, which may be blank when the channel
            // supplied none.
            WelcomeBar welcomeBar = new WelcomeBar(activity);
            welcomeBar.show(nickName);
        } catch (Exception e) {
            MLog.e(e);
        }
    }
}
