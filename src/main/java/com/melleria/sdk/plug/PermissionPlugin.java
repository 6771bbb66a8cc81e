/*
 * Requests one runtime permission at a time for the game and reports the outcome on the
 * OptCallBack as JSON with status, message and data. Results come from PermissionUtil, which only
 * receives them through the forwarding in onRequestPermissionsResult. A list of permissions
 * already asked about decides how a denial is shown. A first denial shows a toast, while a repeat
 * or permanent denial opens a dialog leading to the app settings page. Showing that dialog drops
 * the permission from the list again.
 */
package com.melleria.sdk.plug;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.Toast;

import com.melleria.base.utils.PreCheck;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.plug.Plug;
import com.melleria.sdk.framework.plug.annotation.APlug;
import com.melleria.sdk.framework.plug.annotation.APlugFunc;
import com.melleria.sdk.log.MLog;
import com.melleria.sdk.overseaui.view.OverseaShowTipDialogManager;
import com.melleria.sdk.plug.utils.PermissionUtil;
import com.melleria.sdk.utils.SeaResUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@APlug(name = "PermissionPlugin")
public class PermissionPlugin extends Plug {

    /**
     * Set only in init and held weakly so the plugin does not keep the activity alive; it is read
     * fresh for every request, toast and dialog.
     */
    private WeakReference<Activity> mWeakActivity;
    /**
     * Permissions requested and not yet followed by a settings dialog; entries are added in
     * requestOnePermission and removed only in showGoSettingDialog, so a granted permission stays
     * listed.
     */
    private List<String> mRequestPermissionCache = new ArrayList<>();

    private static final String PLUG_STATUS_DENIED_FOREVER = "3";

    @Override
    public void init(Context context) {
        try {
            // The context must be an Activity; otherwise the cast fails, the error is logged and
            // mWeakActivity stays null, so a later request ends in callBack.onError through the
            // catch in requestOnePermission.
            mWeakActivity = new WeakReference<>((Activity) context);
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    @APlugFunc("requestOnePermission")
    public void requestOnePermission(OptCallBack callBack, String permission) {
        MLog.d("请求单个权限：" + permission);
        boolean isSame;
        // Trace for one permission: the first request adds it, so a denial gives a toast; the
        // second finds it listed, so a denial shows the settings dialog, which removes it; a third
        // request starts over with a toast.
        if (mRequestPermissionCache.contains(permission)) {
            isSame = true;
        } else {
            mRequestPermissionCache.add(permission);
            isSame = false;
        }
        try {
            // The outcome is routed to one of four callbacks; an exception thrown while starting
            // the request also reaches callBack.onError.
            PermissionUtil.getInstance().requestPermission(mWeakActivity.get(), permission, new PermissionUtil.PermissionResultCallback() {
                @Override
                public void onPermissionGranted() {
                    // 权限已授予
                    callbackGranted(callBack);
                }

                @Override
                public void onPermissionDenied(List<String> deniedPermissions) {
                    // 权限被拒绝
                    callbackDenied(callBack, isSame, deniedPermissions);
                }

                @Override
                public void onPermissionDeniedForever(List<String> deniedPermissions, List<String> deniedForeverPermissions) {
                    // 权限被永久拒绝
                    callbackDeniedForever(callBack, deniedPermissions, deniedForeverPermissions);
                }

                @Override
                public void onException(Exception e) {
                    if (callBack != null) {
                        callBack.onError(e);
                    }
                }
            });
        } catch (Exception e) {
            if (callBack != null) {
                callBack.onError(e);
            }
            MLog.e(e);
        }
    }

    /**
     * 授予
     */
    private void callbackGranted(OptCallBack callBack) {
        // Status 1 carries an empty data string.
        callbackGame(callBack, "1", "granted", "");
    }

    /**
     * 拒绝
     */
    private void callbackDenied(OptCallBack callBack, boolean isSame, List<String> deniedPermissions) {
        Map<String, Object> map = new HashMap<>();
        map.put("deniedPermissions", deniedPermissions);
        // The game gets status 2 and the denied list before any tip is shown; only the first
        // denied permission chooses the tip text.
        callbackGame(callBack, "2", "denied", GsonUtils.toJson(map));
        String deniedPermission = "";
        if (deniedPermissions != null && !deniedPermissions.isEmpty()) {
            deniedPermission = deniedPermissions.get(0);
        }
        if (isSame) {
            //提示引导去设置页
            showGoSettingDialog(deniedPermission);
        } else {
            //toast
            showDeniedTips(deniedPermission);
        }
    }

    /**
     * 永久拒绝
     */
    private void callbackDeniedForever(OptCallBack callBack, List<String> deniedPermissions, List<String> deniedForeverPermissions) {
        Map<String, Object> map = new HashMap<>();
        map.put("deniedPermissions", deniedPermissions);
        map.put("deniedForeverPermissions", deniedForeverPermissions);
        // Status 3 carries both lists, and the dialog is shown whatever the list holds, naming the
        // first permanently denied permission or else the first denied one.
        callbackGame(callBack, PLUG_STATUS_DENIED_FOREVER, "denied forever", GsonUtils.toJson(map));
        //直接提示引导到设置页
        String deniedForeverPermission = "";
        if (deniedForeverPermissions != null && !deniedForeverPermissions.isEmpty()) {
            deniedForeverPermission = deniedForeverPermissions.get(0);
        } else if (deniedPermissions != null && !deniedPermissions.isEmpty()) {
            deniedForeverPermission = deniedPermissions.get(0);
        }
        showGoSettingDialog(deniedForeverPermission);
    }

    private void showDeniedTips(String deniedPermission) {
        String tips = getPermissionDenyTips(deniedPermission);
        Toast.makeText(mWeakActivity.get(), tips, Toast.LENGTH_SHORT).show();
    }

    private void showGoSettingDialog(String deniedPermission) {
        // Removing the permission here resets the flow, so the next denial of it shows a toast
        // again; an empty name removes nothing.
        if (mRequestPermissionCache != null && !mRequestPermissionCache.isEmpty()) {
            mRequestPermissionCache.remove(deniedPermission);
        }
        try {
            String tips = getPermissionDenyTips(deniedPermission);
            OverseaShowTipDialogManager.getInstance().showCommonTipsDialog(mWeakActivity.get()
                    , SeaResUtil.getString("lt_other_common_tips")
                    , tips
                    , SeaResUtil.getString("lt_other_common_cancel")
                    , SeaResUtil.getString("lt_android_setting_text")
                    , false, true, new OverseaShowTipDialogManager.DClickListener() {
                        @Override
                        public boolean right() {
                            if (mWeakActivity != null) {
                                // The right button opens the app settings page; the left button
                                // only closes the dialog.
                                PermissionUtil.getInstance().openSettingPage(mWeakActivity.get());
                            }
                            return false;
                        }

                        @Override
                        public boolean left() {
                            return false;
                        }
                    }
                    , null, null
            );
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    private String getPermissionDenyTips(String deniedPermission) {
        if (PreCheck.isAnyBlankOrNull(deniedPermission)) {
            return SeaResUtil.getString("lt_android_request_permission_msg2");
        }
        String tips = "";
        try {
            // The key is built from the permission name without its android.permission. prefix,
            // lowercased: android.permission.CAMERA looks up lt_permission_tips_camera. A blank
            // name or a missing entry falls back to lt_android_request_permission_msg2.
            tips = SeaResUtil.getString("lt_permission_tips_" + deniedPermission.replace("android.permission.", "").toLowerCase());
        } catch (Exception e) {
            MLog.e(e);
        }
        if (PreCheck.isAnyBlankOrNull(tips)) {
            MLog.e("读取" + deniedPermission + "权限专用翻译失败");
            tips = SeaResUtil.getString("lt_android_request_permission_msg2");
        }
        return tips;
    }

    /**
     * Every result goes out here as one JSON object with status, message and data; a null callBack
     * drops it.
     */
    private void callbackGame(OptCallBack callBack, String status, String message, String data) {
        Map<String, Object> map = new HashMap<>();
        map.put("status", status);
        map.put("message", message);
        map.put("data", data);
        if (callBack != null) {
            callBack.onComplete(GsonUtils.toJson(map));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Must be forwarded so PermissionUtil can deliver results to the callbacks registered in
        // requestOnePermission.
        PermissionUtil.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void initOnApplication(Application application) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

}
