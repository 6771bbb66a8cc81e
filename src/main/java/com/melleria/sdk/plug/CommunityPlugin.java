/*
 * Opens a Facebook page or a Discord invite when the game asks for one, and replies to the game
 * with a JSON status. The community method checks the callback, the on/off switch and the param
 * string, parses the string as JSON into a Map, and hands it to excMethod. excMethod picks a goto
 * method by communityName, and that method starts an ACTION_VIEW intent through the Context saved
 * in init. Each branch ends in notifyGame, or in callBack.onError when it throws. The mIsOpen flag
 * is set once in init from the remote CommunityConfig and gates every call.
 */
package com.melleria.sdk.plug;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.widget.Toast;

import com.melleria.base.ConfigService;
import com.melleria.base.entity.CommunityConfig;
import com.melleria.base.utils.ApkUtil;
import com.melleria.base.utils.PreCheck;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.plug.Plug;
import com.melleria.sdk.framework.plug.annotation.APlug;
import com.melleria.sdk.framework.plug.annotation.APlugFunc;
import com.melleria.sdk.log.MLog;
import com.melleria.sdk.utils.SeaResUtil;

import java.util.HashMap;
import java.util.Map;

@APlug
public class CommunityPlugin extends Plug {
    /**
     * Holds the Context passed to init; it is null before init, and the goto methods dereference
     * it, so init must run before community is called.
     */
    private Context mActivity;

    /**
     * facebook主页
     */
    private final String FACEBOOK_URL = "https://www.facebook.com/";

    /**
     * The Discord base address; gotoDiscord appends "/" plus communityParam when communityParam is
     * not blank.
     */
    private final String DISCORD_URL = "https://discord.gg";

    /**
     * facebook包名
     */
    private final String FACEBOOK_PKG_NAME = "com.facebook.katana";

    /**
     * 默认开关
     */
    private boolean mIsOpen;

    @Override
    public void init(Context context) {
        mActivity = context;
        //默认为打开
        mIsOpen = true;
        // mIsOpen is already true here, so a missing config, or an exception while reading it,
        // leaves the feature enabled.
        try {
            CommunityConfig communityConfig = ConfigService.getService().getConfigInfo().getCommunityConfig();
            if (communityConfig != null) {
                String closeMark = "0";//0 关闭
                // Only an exact "0" turns the feature off; null or any other value keeps it on.
                if (closeMark.equals(communityConfig.getOpenSwitch())) {
                    mIsOpen = false;
                }
            }
        } catch (Exception e) {
            MLog.e("初始化失败", e);
        }
    }

    /**
     * The framework function name is "followCommunity", while the Java method is named community.
     */
    @APlugFunc(value = "followCommunity")

    /**
     *
     * 跳转社区
     *    @param param  string类型。 示例：
     * {
     *     "communityName":"字符串类型。要跳转社区的名字 'facebook'",
     *     "communityParam":"字符串类型。跳转社区后的某个界面，如果不填，默认跳转到主页"
     *   }
     */
    public void community(OptCallBack<Object> callBack, String param) {
        try {
            // With no callback there is nowhere to report a result, so the call only logs and
            // returns.
            if (callBack == null) {
                MLog.e("传入回调为空！");
                return;
            }
            if (!mIsOpen) {
                MLog.e("功能不可用！");
                // The data sent back is the raw param string, not a parsed map.
                notifyGame("30", "close", param, callBack);
                return;
            }
            if (PreCheck.isAnyBlankOrNull(param)) {
                MLog.e("param 参数不能为空！");
                notifyGame("2", "fail", param, callBack);
                return;
            }
            // Gson parses into a raw Map, so a JSON number such as 5 becomes the Double 5.0.
            // Malformed JSON throws and reaches the catch below as onError. A JSON null literal
            // yields null, and "{}" yields an empty map; both are answered with "fail[-101]".
            Map infoMap = GsonUtils.gson().fromJson(param, Map.class);
            if (infoMap == null || infoMap.size() < 1) {
                notifyGame("2", "fail[-101]", param, callBack);
                return;
            }

            excMethod(infoMap, callBack);
        } catch (Exception e) {
            MLog.e("调用community异常", e);
            if (callBack != null) {
                callBack.onError(e);
            }
        }
    }

    /**
     * 查找方法并执行，加入方法按条件加入下面switch中
     *
     * @param infoMap  实体类转换成Map形式，通过key对value进行下面处理
     * @param callBack 回调
     */
    private void excMethod(Map<String, Object> infoMap, OptCallBack<Object> callBack) {
        try {
            // The match is case-sensitive, and a missing key becomes the string "null"; both
            // "Facebook" and a missing name fall to the default branch.
            switch (String.valueOf(infoMap.get("communityName"))) {
                case "facebook":
                    //跳转facebook
                    gotoFacebook(infoMap, callBack);
                    break;
                case "discord":
                    //跳转discord
                    gotoDiscord(infoMap, callBack);
                    break;
                default:
                    MLog.e("找不到指定方法,请重新确认!!");
                    // Unlike the earlier failures, the data sent back here is the parsed map.
                    notifyGame("2", "找不到指定方法,请重新确认", infoMap, callBack);
            }
        } catch (Exception e) {
            MLog.e("执行方法异常", e);
            if (callBack != null) {
                callBack.onError(e);
            }
        }
    }

    /**
     * 跳转到Fackbook
     *
     * @param infoMap
     * @param callBack
     */
    private void gotoFacebook(Map<String, Object> infoMap, OptCallBack<Object> callBack) {
        try {
            // Facebook is only ever opened through its app; when the app is missing the user sees
            // a toast, the game gets status "2", and no browser fallback is tried.
            if (ApkUtil.hasInstallApp(mActivity, FACEBOOK_PKG_NAME)) {
                // 如果已经安装Facebook应用则直接转向粉丝页
                toFacebookFans(infoMap, callBack);
            } else {
                // A blank localized string falls back to the English literal, so the toast and the
                // message sent to the game are never empty.
                String uninstallAppName = SeaResUtil.getString("lt_other_common_uninstall_app");
                if (PreCheck.isAnyBlankOrNull(uninstallAppName)) {
                    uninstallAppName = "App not installed";
                }
                // The toast has its own try, so a toast failure still lets the game be notified
                // below.
                try {
                    Toast.makeText(mActivity, uninstallAppName, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    MLog.e(e);
                }
                notifyGame("2", uninstallAppName, infoMap, callBack);
            }
        } catch (Exception e) {
            MLog.e(e);
            if (callBack != null) {
                callBack.onError(e);
            }
        }
    }

    /**
     * 跳转到Discord
     *
     * @param infoMap
     * @param callBack
     */
    private void gotoDiscord(Map<String, Object> infoMap, OptCallBack<Object> callBack) {
        try {
            String discordUrl = DISCORD_URL;
            // The direct String cast throws ClassCastException for a numeric communityParam
            // (parsed as Double), which turns into onError. toFacebookFans instead accepts any
            // value type.
            String code = (String) infoMap.get("communityParam");
            if (!PreCheck.isAnyBlankOrNull(code)) {
                discordUrl = discordUrl + "/" + code;
            }
            MLog.e("跳转到discord discordUrl=" + discordUrl);
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(discordUrl));
            // startActivity throws ActivityNotFoundException when nothing handles the URI; the
            // catch then reports onError and no success is sent.
            mActivity.startActivity(intent);

            // Success here only means the intent was dispatched without an exception.
            notifyGame("1", "success", infoMap, callBack);
        } catch (Exception e) {
            MLog.e(e);
            if (callBack != null) {
                callBack.onError(e);
            }
        }
    }

    /**
     * 跳转FB的粉丝页
     */
    private void toFacebookFans(Map<String, Object> infoMap, OptCallBack<Object> callBack) {
        try {
            //这里我们先试用用官方公开的社区名，
            Object communityParam = infoMap.get("communityParam");
            // String.valueOf accepts any type, so a numeric param 123 parsed by Gson becomes
            // "123.0".
            String communityName = communityParam == null ? "" : String.valueOf(communityParam);
            if (PreCheck.isAnyBlankOrNull(communityName)) {
                // A missing or blank communityParam opens the "friends" page by default.
                communityName = "friends";
            }
            // This throws NameNotFoundException if the app was removed after the check in
            // gotoFacebook; the catch turns that into onError.
            PackageInfo pi = mActivity.getPackageManager().getPackageInfo(FACEBOOK_PKG_NAME, 0);
            int versionCode = pi.versionCode;
            MLog.d("跳转到Facebook粉丝页 versionCode=" + versionCode);
            String url = "";
            if (versionCode >= 3002850) {
                //新版本以communityName
                url = "fb://facewebmodal/f?href=" + FACEBOOK_URL + communityName;
            } else {
                //旧版本以fbkey , 实际fbkey为长数字字符串
                url = "fb://page/" + communityName;
            }
            MLog.d("跳转到Facebook粉丝页：" + url);
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            mActivity.startActivity(intent);

            notifyGame("1", "success", infoMap, callBack);
        } catch (Exception e) {
            MLog.e(e);
            if (callBack != null) {
                callBack.onError(e);
            }
        }
    }


    /**
     * 这里发送 status msg data信息
     *
     * @param status   1 成功 2 失败 30社区功能关闭
     * @param msg      失败类型原因
     * @param data
     * @param callBack 调用
     */
    private void notifyGame(String status, String msg, Object data, OptCallBack callBack) {
        try {
            // The map is serialized to a JSON string before delivery, so the game receives a
            // string with "status", "message" and "data". "data" appears as a string or as a
            // nested object, depending on what the caller passed.
            Map<String, Object> map = new HashMap<>();
            //1 成功 2 失败 30社区功能关闭
            map.put("status", status);
            map.put("message", msg);
            map.put("data", data);
            if (callBack != null) {
                callBack.onComplete(GsonUtils.toJson(map));
            }
        } catch (Exception e) {
            MLog.e(e);
            if (callBack != null) {
                callBack.onError(e);
            }
        }
    }

    /**
     * This hook and the lifecycle hooks below are intentionally empty; all setup happens in init.
     */
    @Override
    public void initOnApplication(Application application) {
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onDestroy() {

    }
}
