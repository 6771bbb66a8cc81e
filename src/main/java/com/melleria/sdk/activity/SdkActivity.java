/*
 * Shows a web page in a full-screen WebView activity, driven by intent extras that start() fills
 * in: the URL, a bar type, a screen orientation and the class name of a JavaScript bridge object.
 * onCreate reads those extras, builds a JSON payload for click reports, picks which bar to show,
 * fixes the orientation and parses the user JSON. It then calls initWebView, which builds the
 * bridge by reflection and loads the URL. The WebView clients dismiss the loading tip, swap in a
 * bundled error page when a load fails, and report whether a terms page was shown when a terms
 * type was passed. File chooser callbacks are kept by the chrome client and answered in
 * onActivityResult, and onDestroy tears the WebView down.
 */
package com.melleria.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.melleria.base.ConfigService;
import com.melleria.base.constant.ResId;
import com.melleria.base.utils.PreCheck;
import com.melleria.base.utils.ResUtil;
import com.melleria.base.utils.SPUtils;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.js.BaseObject;
import com.melleria.sdk.log.MLog;
import com.melleria.sdk.notch.NotchScreenManager;
import com.melleria.sdk.utils.PhoneUtil;
import com.melleria.sdk.utils.ProgressUtil;
import com.melleria.sdk.utils.SeaResUtil;
import com.melleria.sdk.utils.ShushuLogHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SdkActivity extends Activity {

    public static final String TAG = "SdkActivity";

    public static final String PARAM_URL = "url";
    public static final String PARAM_TYPE = "type";
    public static final String PARAM_SCREEN_ORIENTATION = "screenOrientation";
    public static final String PARAM_OBJECT_NAME = "objectName";
    public static final String PARAM_USER_INFO = "userInfo";
    public static final String PARAM_TERMS_TYPE = "termsType";
    /**
     * Orientation codes: "1" means portrait and "0" means landscape. They are compared against
     * both the game config value and the intent extra.
     */
    private final String SCREEN_ORIENTATION_PORTRAIT = "1";
    private final String SCREEN_ORIENTATION_LANDSCAPE = "0";
    //显示工具栏
    public static final String TYPE_SHOW_TOOLBAR = "1";

    public static final String JS_OBJECT = "jsObject";
    private WebView mWebView = null;
    private String mScreenOrientation;

    private UserBean mLoginUser = null;
    private String mTermsType;

    /**
     * Reset in onPageStarted and set in onPageFinished, so the terms "shown" report goes out at
     * most once per page load.
     */
    private boolean mIsReportedPageFinsh = false;
    //用于选择文件的web容器
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending file chooser callbacks: the single-Uri form comes from the legacy openFileChooser
     * hooks and the array form from onShowFileChooser. Each is answered once in onActivityResult
     * and then cleared.
     */
    private ValueCallback<Uri[]> mUploadMessageAboveL;
    /**
     * Request code that onActivityResult matches to deliver a chosen file to the pending callback.
     */
    private final static int FILE_CHOOSER_RESULT_CODE = 10000;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Lets the window draw into the display cutout area before any content is set.
        NotchScreenManager.getInstance().setDisplayInNotch(window);

        // Keeps the activity open when the user touches outside it, for example when it is shown
        // with a dialog theme.
        setFinishOnTouchOutside(false);

        // 显示等待页面加载的提示文字
        String waitMsg = SeaResUtil.getString("lt_android_wait_page_load_msg");
        // Uses the localized text from SeaResUtil when it is non-blank, and otherwise the bundled
        // string resource. The tip stays up until onPageFinished, onBackPressed or onDestroy
        // dismisses it.
        ProgressUtil.showTip(this,
                            PreCheck.isAnyBlank(waitMsg) ?
                                    ResUtil.getString(this, ResId.string.lt_wait_page_load_msg) :
                                    waitMsg);

        // Portrait is the fallback if reading the game config throws. If the config returns null,
        // mScreenOrientation becomes null, and later equality checks then treat it as portrait.
        mScreenOrientation = SCREEN_ORIENTATION_PORTRAIT;
        try {
            mScreenOrientation = ConfigService.getService().getGameInfo().getScreenOrientation();
        } catch (Exception e) {
            MLog.e(e);
        }

        String url = "";
        String screenOrientation = "";
        String objectName = "";
        String userInfo = "";
        String type = "";
        // Bundle.getString returns null for missing keys, so each value can be null when extras
        // exist but lack that key. The empty-string defaults only survive when there are no extras
        // at all.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            screenOrientation = bundle.getString(PARAM_SCREEN_ORIENTATION);
            url = bundle.getString(PARAM_URL);
            objectName = bundle.getString(PARAM_OBJECT_NAME);
            userInfo = bundle.getString(PARAM_USER_INFO);
            mTermsType = bundle.getString(PARAM_TERMS_TYPE);
            type = bundle.getString(PARAM_TYPE);
        }

        // The payload holds only url, screenOrientation and type as passed in the intent. The same
        // string is attached to every button click report below.
        Map<String, String> map = new HashMap<>();
        map.put(PARAM_URL, url);
        map.put(PARAM_SCREEN_ORIENTATION, screenOrientation);
        map.put(PARAM_TYPE, type);
        final String reportData = GsonUtils.toJson(map);

        MLog.d(TAG, "open web: " + reportData);

        setContentView(ResUtil.getResId(this, "layout", "ltsea_webview"));

        mWebView = (WebView) findViewById(ResUtil.getResId(this, "id", "lt_webview"));

        ImageView ivCompany = (ImageView) findViewById(ResUtil.getResId(this,
                                                                        "id",
                                                                        "lt_iv_company"));
        int companyResId = ResUtil.getResId(this, "drawable", "lt_webview_corporate");
        ivCompany.setImageResource(companyResId);

        View webTitleBar = findViewById(ResUtil.getResId(this, "id", "web_title_bar"));
        View webToolBar = findViewById(ResUtil.getResId(this, "id", "web_tool_bar"));
        // A blank or null type shows the title bar only, "1" shows the toolbar only, and any other
        // value hides both bars.
        if (PreCheck.isAnyBlankOrNull(type)) {
            webTitleBar.setVisibility(View.VISIBLE);
            webToolBar.setVisibility(View.GONE);
        } else if (TYPE_SHOW_TOOLBAR.equals(type)) {
            webTitleBar.setVisibility(View.GONE);
            webToolBar.setVisibility(View.VISIBLE);
        } else {
            webTitleBar.setVisibility(View.GONE);
            webToolBar.setVisibility(View.GONE);
        }

        findViewById(ResUtil.getResId(this,
                                      "id",
                                      "iv_web_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.goBack();
                ShushuLogHelper.getInstance().clickReport("webview_back", reportData, null);
            }
        });

        findViewById(ResUtil.getResId(this,
                                      "id",
                                      "iv_web_go")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.goForward();
                ShushuLogHelper.getInstance().clickReport("webview_go_forward", reportData, null);
            }
        });

        findViewById(ResUtil.getResId(this,
                                      "id",
                                      "iv_web_refresh")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.reload();
                ShushuLogHelper.getInstance().clickReport("webview_go_reload", reportData, null);
            }
        });

        findViewById(ResUtil.getResId(this,
                                      "id",
                                      "iv_web_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(reportData);
            }
        });

        findViewById(ResUtil.getResId(this,
                                      "id",
                                      "lt_iv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(reportData);
            }
        });

        // An explicit orientation in the intent wins, and the game config value is only the
        // fallback. Any value other than "1" gives landscape, including null.
        if (PreCheck.isAnyBlankOrNull(screenOrientation)) {
            screenOrientation = mScreenOrientation;
        }

        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {//API 26 上不设置屏幕方向
            if (SCREEN_ORIENTATION_PORTRAIT.equals(screenOrientation)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }

        try {
            // This must run before initWebView, because getJsObject passes mLoginUser to the
            // bridge constructor. A parse failure is logged and leaves mLoginUser null.
            mLoginUser = GsonUtils.fromJson(userInfo, UserBean.class);
        } catch (Exception e) {
            MLog.e(e);
        }

        initWebView(url, objectName);
    }

    /**
     * Shared by both close buttons: it reports the close with the page payload, destroys the
     * WebView and finishes the activity.
     */
    private void close(String reportData) {
        ShushuLogHelper.getInstance().clickReport("webview_go_close", reportData, null);
        mWebView.destroy();
        finish();
    }

    @SuppressLint({
                          "NewApi",
                          "JavascriptInterface"
                  })
    private void initWebView(final String url, final String objectName) {

        WebSettings settings = mWebView.getSettings();
        // JavaScript and DOM storage are enabled so the page can call the bridge and keep local
        // storage. All file-scheme access is turned off.
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        // A fixed 100 percent text zoom keeps the page layout independent of the system font size
        // setting.
        settings.setTextZoom(100);

        settings.setSupportZoom(false);
        settings.setDisplayZoomControls(false);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        // Compatibility mode lets an HTTPS page load some HTTP subresources, such as images,
        // rather than blocking all of them.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // The page reaches the bridge object as window.jsObject. The object is built from the
        // class named in the intent.
        mWebView.addJavascriptInterface(getJsObject(objectName), JS_OBJECT);

        //不使用WebView的缓存
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // A failure to remove any of these names is only logged, so the rest of the setup still
        // runs.
        try {
            //移除系统默认注入的接口
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
            mWebView.removeJavascriptInterface("accessibility");
            mWebView.removeJavascriptInterface("accessibilityTraversal");
        } catch (Exception e) {
            MLog.e(e);
        }

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                MLog.d("mWebView WebChromeClient" + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

            // These openFileChooser overloads carry no @Override and are looked up by name by
            // older WebView versions. They only store the callback for onActivityResult to answer.
            @SuppressWarnings("UnusedDeclaration")
            public void openFileChooser(ValueCallback<Uri> uploadMessage) {
                mUploadMessage = uploadMessage;
            }

            @SuppressWarnings("UnusedDeclaration")
            public void openFileChooser(ValueCallback uploadMessage, String acceptType) {
                mUploadMessage = uploadMessage;
            }

            @SuppressWarnings("UnusedDeclaration")
            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType,
                                        String capture) {
                mUploadMessage = uploadMsg;
            }

            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Returning true tells WebView that this callback will be answered later. Here the
                // answer comes from onActivityResult, which also clears it.
                mUploadMessageAboveL = filePathCallback;
                return true;
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                MLog.d("===========onPageStarted========");
                // Clears the report flag so that each new navigation can send its own terms
                // report.
                mIsReportedPageFinsh = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                MLog.d("===========onPageFinished========");
                ProgressUtil.dismiss();

                // Reports status "1" only when a terms type was passed, this load has not reported
                // yet, and the page is not the bundled error page. Loading the fallback page after
                // a failure therefore does not count as a successful show.
                if (!PreCheck.isAnyBlankOrNull(mTermsType) && !mIsReportedPageFinsh && !url.startsWith("file:///android_asset/html/error303")) {
                    mIsReportedPageFinsh = true;
                    ShushuLogHelper.getInstance().termsDetailShowingReport(url, mTermsType, "1", "");
                }
            }

            @SuppressLint("NewApi")
            @Override
            public void onReceivedError(WebView view,
                                        int errorCode,
                                        String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                MLog.e("onReceivedError errorCode:" + errorCode + " , description:" + description + " , failingUrl=" + failingUrl);

                // The failing URL is kept in a static field on BaseObject, which is shared by
                // every bridge instance.
                BaseObject.reloadUrl = failingUrl;
                // The error page layout follows the game config orientation in mScreenOrientation,
                // not the orientation extra from the intent.
                if (SCREEN_ORIENTATION_LANDSCAPE.equals(mScreenOrientation)) {
                    view.loadUrl("file:///android_asset/html/error303.html");
                } else {
                    view.loadUrl("file:///android_asset/html/error303_portrait.html");
                }

                if (!PreCheck.isAnyBlankOrNull(mTermsType)) {
                    // Status "2" carries the error code and description. The URL reported here is
                    // the one passed to initWebView, not failingUrl.
                    ShushuLogHelper.getInstance().termsDetailShowingReport(url, mTermsType, "2", String.format(
                            "onReceivedError errorCode:%s,description:%s",
                            errorCode,
                            description));
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling aborts the load on any certificate error, so the page does not
                // proceed. A terms page additionally reports status "2" with the error text.
                handler.cancel();
                if (!PreCheck.isAnyBlankOrNull(mTermsType)) {
                    //证书校验失败打点，把地址带上
                    ShushuLogHelper.getInstance().termsDetailShowingReport(url, mTermsType, "2", "证书校验失败>" + error.toString());
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // Everything above must be in place before this first load, because the clients and the
        // bridge only affect loads that start after they are set.
        MLog.d(TAG + " 加载网页》", url);
        mWebView.loadUrl(url);
    }

    /**
     * The class named by objectName needs a public constructor taking (Activity, WebView,
     * UserBean). Any failure, including a null name, which makes Class.forName throw, is logged
     * and yields null.
     */
    private Object getJsObject(String objectName) {
        try {
            return Class.forName(objectName)
                        .getConstructor(Activity.class, WebView.class, UserBean.class)
                        .newInstance(this, mWebView, mLoginUser);
        } catch (Exception e) {
            MLog.e(e);
        }
        return null;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void backBtnOnClick(View v) {
        finish();
    }

    /**
     * Gives outside callers the activity's WebView; it is null until onCreate has run.
     */
    public WebView getWebView() {
        return mWebView;
    }

    /**
     * The back key first walks back through the WebView history. Only when no history is left does
     * the default handling run, which finishes the activity through onBackPressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按back
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onDestroy() {
        ProgressUtil.dismiss();
        ProgressUtil.dismissPayTip();
        // The WebView is detached from its parent before it is torn down. JavaScript is switched
        // off and about:blank is loaded so the old page stops running scripts. destroy() is
        // wrapped because it can throw, and a failure is only logged so super.onDestroy still
        // runs.
        if (mWebView != null) {
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            mWebView.stopLoading();
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearHistory();
            mWebView.loadUrl("about:blank");
            mWebView.removeAllViews();
            try {
                mWebView.destroy();
            } catch (Exception e) {
                MLog.e(e);
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-applies the saved language on each configuration change, such as a rotation. The
        // default is "en", and the isEmpty check skips an empty saved tag.
        String languageTag = SPUtils.getString("localization_language_tags_file",
                                               "type", "en");
        if (!TextUtils.isEmpty(languageTag)) {
            PhoneUtil.setLanguage(this, new Locale(languageTag));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // Returns early when no chooser is pending, so a late or repeated result is ignored.
            if (null == mUploadMessage && null == mUploadMessageAboveL) return;
            // The result is null when the user cancelled or no intent came back; WebView takes
            // null as no file chosen.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            if (mUploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        } else {
            // For any other request code, a pending chooser callback is answered with null so the
            // page is not left waiting. That callback is then cleared.
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;

            } else if (mUploadMessageAboveL != null) {
                mUploadMessageAboveL.onReceiveValue(null);
                mUploadMessageAboveL = null;
            }

        }
    }

    /**
     * Results stay null unless the result is OK and an intent is present. Each ClipData item fills
     * one array slot, so a two-file pick gives a two-element array. A non-null data string instead
     * yields a one-element array holding that parsed URI.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_CHOOSER_RESULT_CODE && mUploadMessageAboveL != null) {
            Uri[] results = null;
            // Check that the response is a good one
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    if (dataString != null)
                        results = new Uri[]{Uri.parse(dataString)};
                }
            }
            mUploadMessageAboveL.onReceiveValue(results);
            // The callback is cleared after one answer, because a WebView callback must not be
            // invoked twice.
            mUploadMessageAboveL = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        try {
            // The dismiss runs after super.onBackPressed, which normally finishes the activity.
            // Any error from it is only logged.
            ProgressUtil.dismiss();
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * Launch helper for the activity. It never sets user info or a terms type, so onCreate reads
     * both as null, and pages opened this way get no login user and no terms reports.
     */
    public static void start(Context context,
                             String url,
                             String type,
                             String screenOrientation,
                             String objectName) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_URL, url);
        bundle.putString(PARAM_TYPE, type);
        bundle.putString(PARAM_SCREEN_ORIENTATION, screenOrientation);
        // A blank or null objectName falls back to BaseObject, so the page always gets the default
        // bridge class unless another one is named.
        if (PreCheck.isAnyBlankOrNull(objectName)) {
            bundle.putString(PARAM_OBJECT_NAME, BaseObject.class.getName());
        } else {
            bundle.putString(PARAM_OBJECT_NAME, objectName);
        }

        Intent intent = new Intent(context, SdkActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
