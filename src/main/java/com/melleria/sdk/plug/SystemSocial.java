/*
 * Shares text or images from the game through Android's ACTION_SEND and reports every outcome to
 * the caller as a JSON string. The status is "1" on success, or "2" with a message carrying a
 * numeric code on failure. share parses the parameters into a ShareBean and dispatches on its
 * type: link text, a local image, description text, or a network image cached under the app files
 * directory before sharing. init must have been given an Activity first, since every path uses
 * mActivity. The callback of the latest share call is kept in a field, so a new call redirects any
 * still-pending asynchronous result to the new caller.
 */
package com.melleria.sdk.plug;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.melleria.base.utils.MD5Util;
import com.melleria.base.utils.PreCheck;
import com.melleria.sdk.bean.ShareBean;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.plug.Plug;
import com.melleria.sdk.framework.plug.PlugRouter;
import com.melleria.sdk.framework.plug.annotation.APlug;
import com.melleria.sdk.framework.plug.annotation.APlugFunc;
import com.melleria.sdk.http.Call;
import com.melleria.sdk.http.DownloadCallback;
import com.melleria.sdk.http.HttpUtils;
import com.melleria.sdk.http.Response;
import com.melleria.sdk.log.MLog;
import com.melleria.sdk.utils.SeaResUtil;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 系统分享，调用系统中的应用进行分享
 */
@APlug(name = "SystemSocialPlugin")
public class SystemSocial extends Plug {
    /**
     * Set only by init when the context casts to Activity; while null, share fails with -110.
     */
    private Activity mActivity;
    private String mShareParams;
    /**
     * Read by every asynchronous path (permission, download, UI thread), so results always go to
     * the most recent share call's callback.
     */
    private OptCallBack<String> mShareCallable;

    @Override
    public void init(Context context) {
        if (context != null) {
            try {
                // A non-Activity context makes the cast throw. The exception is logged, and
                // mActivity keeps its previous value.
                mActivity = (Activity) context;
            } catch (Exception e) {
                MLog.e(e);
            }
        }
    }

    @Override
    public void initOnApplication(Application application) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Description：系统分享
     */
    @APlugFunc
    public void share(OptCallBack<String> callBack, String params) {
        try {
            MLog.d("调用系统分享 " + params);
            mShareCallable = callBack;
            mShareParams = params;

            // Uses the callBack argument here but mShareCallable afterwards; both are the same
            // object at this point.
            if (mActivity == null) {
                notifyGame("2", "share fail (-110)", callBack);
                return;
            }
            // Unparseable params show a toast and fail with -111. The localized message is joined
            // to the code with no separator.
            final ShareBean shareBean = ShareBean.parseShareBean(params);
            if (shareBean == null) {
                String msg = SeaResUtil.getString("lt_android_data_format_msg");
                Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
                notifyGame("2", msg + "share fail (-111)", mShareCallable);
                return;
            }
            // A blank type fails with -101 before the mapping below is reached.
            if (PreCheck.isAnyBlank(shareBean.getType())) {
                notifyGame("2", "share fail (-101)", mShareCallable);
                return;
            }
            int type;
            // Maps wire types to cases: "1" to 0 (link text), "2" to 1 (local image), "4" to 2
            // (description text), "5" to 3 (network image). "3" and anything else become -1; for
            // example, type "3" shows the invalid-way toast.
            switch (shareBean.getType()) {
                case "1":
                    type = 0;
                    break;
                case "2":
                    type = 1;
                    break;
                case "4":
                    type = 2;
                    break;
                case "5":
                    type = 3;
                    break;
                default:
                    type = -1;
                    break;
            }

            switch (type) {
                case 0:
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareBean.getShareUrl());
                    // Success is reported as soon as the send activity starts; whether the user
                    // finishes sharing is not observed.
                    mActivity.startActivity(sendIntent);
                    notifyGame("1", SeaResUtil.getString("lt_android_success_text"), mShareCallable);
                    break;
                case 1:
                    // From API 29 the local image is shared directly. Below that,
                    // WRITE_EXTERNAL_STORAGE is first requested through PermissionPlugin's
                    // requestOnePermission.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        shareLocalImageInternal(shareBean);
                    } else {
                        //权限检测
                        PlugRouter.getRouter().executeSDKFuncAsync(new OptCallBack() {
                            @Override
                            public void onComplete(Object result, Object... ps) {
                                // The permission result is turned into a string and parsed as a
                                // JSON map. Only status "1" continues. A blank result or any other
                                // status fails the share with -112.
                                String json = "" + result;
                                if (PreCheck.isAnyBlankOrNull(json)) {
                                    notifyGame("2", "share fail (-112)", mShareCallable);
                                    return;
                                }
                                String status = (String) GsonUtils.fromJson(json, Map.class).get("status");
                                if ("1".equals(status)) {//权限已授予
                                    shareLocalImageInternal(shareBean);
                                } else {
                                    notifyGame("2", "share fail (-112)", mShareCallable);
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                notifyGame("2", "share fail (-113)", mShareCallable);
                            }
                        }, "PermissionPlugin", "requestOnePermission", Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }

                    break;
                case 2:
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, shareBean.getDescription());
                    mActivity.startActivity(intent);
                    notifyGame("1", SeaResUtil.getString("lt_android_success_text"), mShareCallable);
                    break;
                case 3:
                    // Reports later, from the download callback or the UI thread, instead of
                    // before share returns.
                    shareNetImage(mActivity, shareBean);
                    break;
                default:
                    // Unknown types both toast and report the same localized message as a failure.
                    Toast.makeText(mActivity, SeaResUtil.getString("lt_share_way_invalid_msg"), Toast.LENGTH_LONG).show();
                    notifyGame("2", SeaResUtil.getString("lt_share_way_invalid_msg"), mShareCallable);
                    break;
            }

        } catch (Exception e) {
            // Any exception during dispatch reports -103. The nested try keeps a throwing callback
            // from escaping share.
            try {
                MLog.e("SystemSocial:", e);
                notifyGame("2", "share fail (-103)", mShareCallable);
            } catch (Exception ex) {
                MLog.e(ex);
            }
        }
    }

    /**
     * A shareUrl starting with "/" is decoded and inserted into MediaStore, creating a new gallery
     * entry named IMG plus the current time on every share. Any other string goes through the
     * String overload of getImageContentUri.
     */
    private void shareLocalImageInternal(ShareBean shareBean) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("image/*");

        String shareUrl = shareBean.getShareUrl();
        Uri bmpUri = null;
        try {
            if (shareUrl.startsWith("/")) {
                Bitmap shareBitMap = BitmapFactory.decodeFile(shareUrl);
                bmpUri = Uri.parse(MediaStore.Images.Media.insertImage(mActivity.getContentResolver(), shareBitMap, "IMG" + Calendar.getInstance().getTime(), null));
            } else {
                bmpUri = getImageContentUri(mActivity, shareUrl);
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        // A null Uri covers both a missing file and any exception above, and is reported as -102.
        if (bmpUri == null) {
            MLog.e("图片解析失败");
            Toast.makeText(mActivity, "photo is not exists", Toast.LENGTH_SHORT).show();
            notifyGame("2", "share fail (-102)", mShareCallable);
            return;
        }
        MLog.e("分享图片地址为：" + bmpUri.toString());
        sendIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
        // The read grant is added only for content Uris.
        if (bmpUri.toString().startsWith("content")) {
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        mActivity.startActivity(sendIntent);
        notifyGame("1", SeaResUtil.getString("lt_android_success_text"), mShareCallable);
    }

    /**
     * Returns null for a missing path or a directory. Below API 24 it returns a raw file Uri;
     * otherwise a FileProvider Uri with the .lineins.fileprovider authority suffix, and if that
     * lookup throws, the exception is logged and null is returned.
     */
    private static Uri getImageContentUri(final Context con, final String filePath) {
        Uri uri = null;
        try {
            File file = new File(filePath);
            if (!file.exists() || !file.isFile()) {
                return null;
            }
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                uri = Uri.fromFile(file);
            } else {
                uri = FileProvider.getUriForFile(con, con.getPackageName() + ".lineins.fileprovider", file);
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        return uri;
    }

    /**
     * 分享网络图片
     *
     * @param shareBean
     */
    private void shareNetImage(Activity activity, ShareBean shareBean) {
        try {
            String url = shareBean.getShareUrl();
            // Images are cached in the app's files/image directory, named by the MD5 of the URL
            // plus .png, so a URL already shared once is not downloaded again.
            final String fileSavePath = activity.getFilesDir().getAbsolutePath() + File.separator + "image";
            String fileName = MD5Util.getMd5(url) + ".png";
            String filePath = fileSavePath + File.separator + fileName;
            final File file = new File(filePath);
            // Any existing file with that name is reused without a download or content check.
            if (file.exists()) {//已存在
                MLog.d("图片已存在于本地，无需下载：" + fileName);
                optfile(activity, file, shareBean);
            } else {//不存在，下载
                // Creates the cache directory first, so the download has somewhere to write the
                // file.
                new File(fileSavePath).mkdirs();
                HttpUtils
                        .download()
                        .url(url)
                        .fileSavePath(filePath)
                        .enqueue(new DownloadCallback() {

                            @Override
                            public void onFailure(Call call, Throwable e) {
                                MLog.e("下载图片失败: ", e);
                                // A download failure reports -104; no partial cleanup is done
                                // here.
                                notifyGame("2", "share fail (-104)", mShareCallable);
                            }

                            @Override
                            public void onProgress(int progress, long total, long size, boolean done) {

                            }

                            @Override
                            public void onResponse(Call call, Response response) {
                                //分享下载完成的图片文件
                                // Uses the save path the response reports; optfile re-checks that
                                // it exists and reports -105 otherwise.
                                optfile(activity, new File(response.getFileSavePath()), shareBean);
                            }

                        });
            }
        } catch (Exception e) {
            MLog.e(e);
            notifyGame("2", "share fail (-109)", mShareCallable);
        }
    }

    /**
     * The existence check and Uri lookup run on the calling thread, which may be the download
     * callback's. Only building and starting the intent is posted to the UI thread.
     */
    private void optfile(Activity activity, File file, ShareBean shareBean) {
        try {
            if (file == null || !file.exists()) {
                MLog.d("下载图片失败");
                notifyGame("2", "share fail (-105)", mShareCallable);
                return;
            }

            // Resolves to the File overload, which always uses the .ltseashare.fileprovider
            // authority, unlike the String overload used for local images.
            final Uri imageUri = getImageContentUri(activity, file);
            if (imageUri == null) {
                MLog.e("图片解析失败");
                notifyGame("2", "share fail (-106)", mShareCallable);
                return;
            }
            //在主线程打开分享选择器
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        // A non-empty description goes under three keys: the standard text extra,
                        // sms_body and Kdescription.
                        if (!TextUtils.isEmpty(shareBean.getDescription())) {
                            intent.putExtra(Intent.EXTRA_TEXT, shareBean.getDescription());
                            intent.putExtra("sms_body", shareBean.getDescription());
                            intent.putExtra("Kdescription", shareBean.getDescription());
                        }
                        String title = shareBean.getTitle();
                        if (!TextUtils.isEmpty(title)) {
                            intent.putExtra(Intent.EXTRA_SUBJECT, title);
                        }
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_STREAM, imageUri);


                        // The chooser title is the share title, which may be empty. The read grant
                        // is set on the chooser intent, not only on the inner one.
                        Intent chooser = Intent.createChooser(intent, title);
                        if (imageUri.toString().startsWith("content")) {
                            chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        activity.startActivity(chooser);
                        notifyGame("1", SeaResUtil.getString("lt_android_success_text"), mShareCallable);
                    } catch (Exception e) {
                        MLog.e(e);
                        notifyGame("2", "share fail (-107)", mShareCallable);
                    }


                }
            });
        } catch (Exception e) {
            MLog.e(e);
            notifyGame("2", "share fail (-108)", mShareCallable);
        }
    }

    /**
     * Serializes a two-key map with Gson; for example, status "2" with message "share fail (-104)"
     * becomes a JSON object holding those two strings. A null callback makes this a no-op. onError
     * is called only if serializing or onComplete itself throws.
     */
    private void notifyGame(String status, String msg, OptCallBack<String> callBack) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("status", status);
            map.put("message", msg);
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
     * Unlike the String overload, this returns a FileProvider Uri on every API level. A null,
     * missing or non-file argument gives null, and so does a failed provider lookup, which is
     * logged.
     */
    private Uri getImageContentUri(Context context, File imageFile) {
        Uri imageContentUri = null;
        if (imageFile == null) {
            return null;
        }
        try {
            if (imageFile.exists() && imageFile.isFile()) {
                imageContentUri = FileProvider.getUriForFile(
                        context,
                        context.getPackageName() + ".ltseashare.fileprovider",
                        imageFile
                );
            }
        } catch (Exception e) {
            MLog.e("获取图片uri失败：", e);
        }
        return imageContentUri;
    }
}
