package com.melleria.sdk.plug.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.melleria.base.ConfigService;
import com.melleria.base.entity.SdkDomainConfig;
import com.melleria.base.http.DomainRaceHelper;
import com.melleria.base.utils.DateUtil;
import com.melleria.base.utils.FileUtil;
import com.melleria.base.utils.MD5Util;
import com.melleria.base.utils.MapUtil;
import com.melleria.base.utils.PreCheck;
import com.melleria.base.utils.SPUtils;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.framework.base.Singleton;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.callback.SingleCall;
import com.melleria.sdk.framework.plug.PlugRouter;
import com.melleria.sdk.http.Call;
import com.melleria.sdk.http.Callback;
import com.melleria.sdk.http.DownloadCallback;
import com.melleria.sdk.http.HttpUtils;
import com.melleria.sdk.http.Request;
import com.melleria.sdk.http.Response;
import com.melleria.sdk.log.MLog;
import com.melleria.sdk.plug.bean.LanguageDownloadResultBean;
import com.melleria.sdk.plug.bean.LanguageDownloadTaskBean;
import com.melleria.sdk.plug.bean.LanguageTypeBean;
import com.melleria.sdk.utils.ShushuLogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * The constructor is private and the Singleton holder below is the only creator, so every caller
 * shares the same maps, lists and context reference.
 */
public class LocalLanguageUtil {

    /**
     * Held weakly so the shared instance does not keep an Activity alive. Most public methods fill
     * it only when it is empty or cleared, while switchLanguage always replaces it, so get() can
     * return null after the context is collected.
     */
    private WeakReference<Context> mContextReference;

    /**
     * The code and version of the last map that loadLocalLanguageData parsed successfully. The
     * code can be the spare code when neither downloaded nor bundled content existed for the
     * requested one.
     */
    private String mCurrentLanguageCode = "";
    private String mCurrentLanguageVersion = "";
    /**
     * These three are plain holders read and written only through their accessors; nothing else in
     * this class uses them.
     */
    private String mFirstPrivacyLanguageCode = "";
    private String mFirstPrivacyLanguageVersion = "";
    private String mFirstPrivacyInfo = "";

    /**
     * The fallback language for a blank request or a language with no content. The constructor
     * switches it to Vietnamese when isGzone returns true.
     */
    private String mSpareLangCode = "en";
    private String mSpareLangName = "English";

    /**
     * Values for the "status" field of callback JSON. The literal "2" used elsewhere marks a
     * result that recovered by falling back or kept the previous data.
     */
    private static final String DOWNLOAD_FAIL = "0";
    private static final String DOWNLOAD_SUCCESS = "1";

    /**
     * The active translation table. refreshLanguageMaps replaces it as a whole, never merging, and
     * getLanguageText reads from it.
     */
    private Map<String, Object> mLanguagesMaps;

    /**
     * Cached list of supported languages. Once it is non-empty, getLanguageCodeList answers from
     * it without a request, and that includes a fallback list holding only the spare entry.
     */
    private List<LanguageTypeBean> mLanguagesCodeList;

    /**
     * Base location of the config; "/languageConfig.json" is appended to it before each request.
     */
    private String mConfigUrl;

    private static final Singleton<LocalLanguageUtil> LocalLanguageUtilSingleton = new Singleton<LocalLanguageUtil>() {
        @Override
        public LocalLanguageUtil create() {
            return new LocalLanguageUtil();
        }
    };

    /**
     * Reads the language URL from the domain config and passes it to the CompanyentityPlugin
     * function "getLanguageUrl". The string form of that call's return value becomes mConfigUrl.
     * Any failure reading the config leaves an empty string as the argument.
     */
    private LocalLanguageUtil() {
        String languageUrl = "";
        try {
            SdkDomainConfig sdkDomainConfig = ConfigService.getService().getConfigInfo().getSdkDomainConfig();
            languageUrl = sdkDomainConfig != null ? sdkDomainConfig.getLanguageUrl() : "";
        } catch (Exception e) {
            MLog.e("LocalLanguageUtil_():", e);
        }
        mConfigUrl = String.valueOf(PlugRouter.getRouter().executeSDKFuncSync("CompanyentityPlugin", "getLanguageUrl",null != languageUrl?languageUrl:""));
        if (isGzone()) {
            mSpareLangCode = "vi";
            mSpareLangName = "Tiếng Việt";
        }
    }

    public static LocalLanguageUtil getInstance() {
        return LocalLanguageUtilSingleton.get();
    }

    /**
     * Loads the text table for languageCode in a fixed order: the downloaded file at the version
     * recorded in SPUtils (default "0"), then the bundled guarantee content for that code, then
     * the bundled content for mSpareLangCode. isLoad decides which tracking happens:
     * load_language_start and load_language_end when it is true, and sdk_switch_lang afterwards
     * when it is false. Every path, including exceptions, ends in a notifyGame call.
     */
    public void loadLocalLanguageData(final OptCallBack<Object> callback, Context context, final String languageCode, boolean isLoad) {
        MLog.d("加载本地语言: " + languageCode);
        // The context is stored only when none is held. If context is null and nothing is stored,
        // the file-path line throws, and the catch reports the failure as [-105].
        if ((mContextReference == null || mContextReference.get() == null) && context != null) {
            mContextReference = new WeakReference<>(context);
        }
        String status = DOWNLOAD_FAIL;
        String message = "";
        // "-1" is kept only if reading the stored version throws, and in that case it is the
        // version the exception path reports.
        String langVersion = "-1";
        try {
            langVersion = getLocalLanguageVersion(languageCode);

            if (isLoad) {
                //加载多语言@接入埋点
                Map<String, String> params = new HashMap<>();
                params.put("element_name", "load_language_start");
                params.put("eventDesc", "多语言开始加载");
                params.put("languageCode", languageCode);
                params.put("languageVer", langVersion);
                reportShuShu(params);
            }

            // The file path is the files directory plus a relative path built from code and
            // version. getUpdateTask uses the same layout to name download targets, so a file
            // downloaded for version N is found here once SPUtils records N.
            String filePath = mContextReference.get().getFilesDir().getAbsolutePath() + LocalLanguageContentUtil.getInstance().getLanguageFilePath(languageCode, langVersion);
            String fileContent = "";
            File currFile = new File(filePath);
            if (currFile.exists()) {
                fileContent = LocalLanguageContentUtil.getInstance().getLanguageContent(mContextReference.get(), languageCode, langVersion);
            }

            // A missing or empty file leads to the bundled fallback. An existing but blank file is
            // deleted, so the next check with an equal version finds it absent and downloads it
            // again.
            if (PreCheck.isAnyBlankOrNull(fileContent)) {
                message += "使用兜底语言文件[-101]" + languageCode;
                deleteSingleFile(currFile.getAbsolutePath());
                fileContent = LocalLanguageContentUtil.getInstance().getGuaranteeLanguageContent(mContextReference.get(), languageCode);
                langVersion = LocalLanguageContentUtil.getInstance().getGuaranteeLanguageVersion(mContextReference.get(), languageCode);
                status = "2";
            }
            else {
                status = DOWNLOAD_SUCCESS;
                message += "success";
            }
            String finalCode = languageCode;
            // The second fallback. For example, a code with no download and no bundled file ends
            // up loading the bundled "en" table, or "vi" under gzone, and finalCode records that
            // substitution.
            if (PreCheck.isAnyBlankOrNull(fileContent)) {
                message = "使用兜底语言文件[-102]" + mSpareLangCode;
                MLog.d("兜底文件不支持该语言:" + languageCode + " , 使用备用语言:" + mSpareLangCode);
                finalCode = mSpareLangCode;
                fileContent = LocalLanguageContentUtil.getInstance().getGuaranteeLanguageContent(mContextReference.get(), finalCode);
                langVersion = LocalLanguageContentUtil.getInstance().getGuaranteeLanguageVersion(mContextReference.get(), finalCode);
                status = "2";
            }
            // If parsing yields null or an empty map, the previous mLanguagesMaps stays active and
            // the else branch below reports status "2".
            Map<String, Object> map = GsonUtils.fromJson(fileContent, Map.class);
            if (map != null && !map.isEmpty()) {
                refreshLanguageMaps(map);

                // The current code stores finalCode, but the CS plugin, the callback and the
                // tracking event all receive the requested languageCode.
                mCurrentLanguageCode = finalCode;
                mCurrentLanguageVersion = langVersion;
                // The "type" entry is written only on status "1", so it records the last language
                // whose downloaded file actually loaded; bundled fallbacks never overwrite it.
                if (DOWNLOAD_SUCCESS.equals(status)) {
                    //如果加载成功说明当前可以使用的语言标识为languageCode
                    SPUtils.put("localization_language_tags_file", "type", languageCode);
                }
                MLog.d("解析语言文件数据成功 语言标识：" + finalCode + " , version=" + langVersion);
                //本地设置语言成功，通知CS生效
                if(PlugRouter.getRouter().isSupportPlug("CSPlugin") && mContextReference.get()!=null) {
                    // The CS plugin receives the requested code as the JSON {"lan": code}.
                    Map<String,String> lanParams = new HashMap<>();
                    lanParams.put("lan",languageCode);
                    PlugRouter.getRouter().executeSDKFuncSync("CSPlugin", "changeLanguage", GsonUtils.gson().toJson(lanParams));
                }
                notifyGame(true, isLoad, status, message, languageCode, langVersion, callback);
            }
            else {
                // Both branches report status "2". They differ only in the message, which says
                // [-103] when an earlier table is still in use and [-104] when none exists.
                if (null != mLanguagesMaps && mLanguagesMaps.size() > 0) {
                    status = "2";
                    MLog.d("解析语言文件数据失败，保持原数据不变[-103]");
                    notifyGame(true, isLoad, status, "解析语言文件数据失败，保持原数据不变[-103]", languageCode, langVersion, callback);
                }
                else {
                    status = "2";
                    notifyGame(true, isLoad, status, "解析语言文件数据失败[-104]", languageCode, langVersion, callback);
                }
            }
        } catch (Exception e) {
            MLog.e("加载多语言数据异常[-105]:", e);
            status = "2";
            message = "加载多语言数据异常[-105]:" + e.getMessage();
            notifyGame(true, isLoad, status, message, languageCode, langVersion, callback);
        }

        // The switch-result event carries the final status string, so a fallback load reports "2"
        // here.
        if (!isLoad) {//接入埋点 @sdkSwichLangResult
            sdkSwichLangReport(languageCode, status);
        }
    }

    /**
     * Downloads languageConfig.json and hands the raw body to handleOnlineConfigData, which
     * decides whether to fetch a new file. The callback fires asynchronously through
     * downloadResultNotify. On a network failure it receives status "2" with version 0.
     */
    public void checkAndUpdateLanguageData(final OptCallBack<Object> callback, final Context context, final String languageCode, final boolean isInit) {
        MLog.d(String.format("根据语言配置文件(languageConfig.json)检查对应语言[%s]版本并处理更新", languageCode));
        if ((mContextReference == null || mContextReference.get() == null) && context != null) {
            mContextReference = new WeakReference<>(context);
        }
        // Builds "<mConfigUrl>/languageConfig.json", the same address getLanguageCodeList
        // requests.
        final String configUrlNew = String.format("%s/%s.json", mConfigUrl, "languageConfig");
        Request.Builder request = HttpUtils.get().url(configUrlNew);
        //通过域名优选选择最佳域名进行请求
        DomainRaceHelper.getInstance().supportBackupDomainsRequestForSdkConfig(request, new Callback() {
            @Override
            public void onFailure(final Call call, final Throwable e) {
                // The error text is joined to the format string, so the "%s" in it stays literal.
                MLog.e("获取languageConfig.json线上信息失败,errorCode[%s]" + e);
                int onlineVersion = 0;
                String message = String.format("检查并更新[-201] errorCode=%s , errorMessage=%s", e.toString(), e.getMessage());
                downloadResultNotify(isInit, "2", message, languageCode, onlineVersion, callback);
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                // The body is passed on unparsed; handleOnlineConfigData and getUpdateTask handle
                // bad content through their own catch blocks.
                handleOnlineConfigData(callback, isInit, context, languageCode, configUrlNew, response.string());
            }
        });
    }

    /**
     * @param languageCode 语言标识
     */
    public void switchLanguage(final OptCallBack<Object> callback, String languageCode, Context context, final boolean isInit) {
        // Both callback branches continue with the local load, so a failed update check never
        // blocks a switch; the language in use is decided only after the check completes. isInit
        // is also passed on as isLoad: init-time calls emit load events, and later switches emit
        // the sdk_switch_lang report.
        MLog.d("调用切换语言：" + languageCode);
        // A null or blank code becomes the spare code before anything is requested.
        if (PreCheck.isAnyBlankOrNull(languageCode)) {
            languageCode = mSpareLangCode;
            MLog.d("游戏传入语言标签为空，使用兜底语言标签:" + languageCode);
        }
        // Unlike the other entry points, this always replaces the stored context, so callbacks are
        // posted to the Activity from the latest switch.
        mContextReference = new WeakReference<>(context);
        final String finalLanguageCode = languageCode;
        checkAndUpdateLanguageData(new OptCallBack<Object>() {
            @Override
            public void onComplete(Object data, Object... params) {
                loadLocalLanguageData(callback, context, finalLanguageCode, isInit);
            }

            @Override
            public void onError(Throwable exception) {
                loadLocalLanguageData(callback, context, finalLanguageCode, isInit);
            }
        }, context, languageCode, isInit);
    }

    /**
     * 从服务器上获取支持语言列表
     */
    public void getLanguageCodeList(OptCallBack<Object> callable, Context context) {
        // The catch covers only synchronous errors before the request is queued. Failures inside
        // the callbacks go through handleDataForLangCode, which has its own fallbacks.
        try {
            if ((mContextReference == null || mContextReference.get() == null)) {
                mContextReference = new WeakReference<>(context);
            }
            // A cached list is returned as it stands with status "1", even when it is a one-entry
            // spare fallback from an earlier failure.
            if ( null != mLanguagesCodeList && !mLanguagesCodeList.isEmpty()) {
                notifyGame(DOWNLOAD_SUCCESS, "success", mLanguagesCodeList, callable);
                return;
            }

            final String configUrlNew = String.format("%s/%s.json", mConfigUrl, "languageConfig");
            Request.Builder request = HttpUtils.get().url(configUrlNew);
            //通过域名优选选择最佳域名进行请求
            DomainRaceHelper.getInstance().supportBackupDomainsRequestForSdkConfig(request,new Callback() {
                        @Override
                        public void onFailure(final Call call, final Throwable e) {
                            // When the network fails, the bundled copy of the config is parsed the
                            // same way as an online response.
                            String data = LocalLanguageContentUtil.getInstance().getGuaranteeLanguageConfigContent(mContextReference.get());
                            handleDataForLangCode(data,callable);
                        }

                        @Override
                        public void onResponse(final Call call, final Response response) {
                            handleDataForLangCode(response.string(),callable);
                        }
                    }
            );

        } catch (Exception e) {
            MLog.e("getLanguageCodeList_error:", e);
            // The fallback list holds only the spare language and is cached for later calls.
            mLanguagesCodeList = new ArrayList<>();
            mLanguagesCodeList.add(new LanguageTypeBean(mSpareLangCode, mSpareLangName));
            notifyGame("2", "获取线上失败，使用备用数据数据", mLanguagesCodeList, callable);
        }
    }
    /**
     * 中文要根据简繁和国家区分不同的语言内容，其他语言就只是语言分类，国家不做区分
     * 会先使用语言标签+一个属地信息
     */
    public String getSystemLanguage(Context context) {
        String language = "";
        if ((mContextReference == null || mContextReference.get() == null) && context != null) {
            mContextReference = new WeakReference<>(context);
        }
        try {
            // On API 24 and above the first entry of the locale list is used; older versions read
            // the single configuration locale.
            Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? mContextReference.get().getResources().getConfiguration().getLocales().get(0) : mContextReference.get().getResources().getConfiguration().locale;
            if (locale != null) {
                language = locale.getLanguage() + "-" + locale.getCountry();
                if (!PreCheck.isAnyBlank(language)) {
                    String lowerCaseLanguage = language.toLowerCase();
                    if (lowerCaseLanguage.startsWith("zh")) {
                        // The script comes from the process default locale, not the context
                        // locale. A Chinese context locale is therefore mapped to "zh-CN" whenever
                        // the default script is "Hans", even with a country such as TW.
                        String script = Locale.getDefault().getScript();
                        // The order matters: "-cn" or a Hans script wins first, hk, mo and sg are
                        // matched as substrings, and any other Chinese variant becomes zh-TW.
                        if (lowerCaseLanguage.contains("-cn") || "zh".equals(lowerCaseLanguage) || "Hans".equals(script)) {
                            language = "zh-CN";
                        }  else if (lowerCaseLanguage.contains("hk")) {
                            language = "zh-HK";
                        } else if (lowerCaseLanguage.contains("mo")) {
                            language = "zh-MO";
                        } else if (lowerCaseLanguage.contains("sg")) {
                            language = "zh-SG";
                        } else {
                            language = "zh-TW";
                        }
                    } else if (lowerCaseLanguage.startsWith("pt")) {
                        if ("pt-br".equalsIgnoreCase(lowerCaseLanguage)) {
                            language = "pt-BR";
                        } else {
                            language = "pt";
                        }
                    } else {
                        // Splitting on "-" always gives at least one element here, so index 0 is
                        // the language part without the country.
                        String[] baseLanguage = lowerCaseLanguage.split("-");
                        if (baseLanguage != null && baseLanguage.length > 0) {
                            language = baseLanguage[0];
                        } else {
                            language = "";
                        }
                    }
                } else {
                    language = "";
                }
            }
        } catch (Exception e) {
            MLog.e(e);
            language = "";
        }

        return language;
    }


    public String getCurrentLanguage() {
        return mCurrentLanguageCode;
    }

    public String getCurrentVersion(String languageCode) {
        return mCurrentLanguageVersion;
    }

    public String getFirstPrivacyLanguageCode() {
        return mFirstPrivacyLanguageCode;
    }

    public void setFirstPrivacyLanguageCode(String firstPrivacyLanguageCode) {
        this.mFirstPrivacyLanguageCode = firstPrivacyLanguageCode;
    }

    public String getFirstPrivacyLanguageVersion() {
        return mFirstPrivacyLanguageVersion;
    }

    public void setFirstPrivacyLanguageVersion(String firstPrivacyVersion) {
        this.mFirstPrivacyLanguageVersion = firstPrivacyVersion;
    }

    public String getFirstPrivacyInfo() {
        return mFirstPrivacyInfo;
    }

    public void setFirstPrivacyInfo(String firstPrivacyInfo) {
        this.mFirstPrivacyInfo = firstPrivacyInfo;
    }

    /**
     * Returns "" when the key is absent or mapped to null. When no table is loaded yet, it
     * installs the bundled spare-language table first and keeps it for later calls. Values pass
     * through String.valueOf, so non-string JSON values come back in their string form.
     */
    public String getLanguageText(String key, Context context) {
        String result = "";
        if (null == mLanguagesMaps || mLanguagesMaps.isEmpty()) {
            MLog.d("语言信息缓存为空，启动备用语言尝试");
            try {
                if ((mContextReference == null || mContextReference.get() == null)) {
                    mContextReference = new WeakReference<>(context);
                }
                String languageCode = PreCheck.isAnyBlankOrNull(mSpareLangCode) ? "en" : mSpareLangCode;
                String content = LocalLanguageContentUtil.getInstance().getGuaranteeLanguageContent(mContextReference.get(), languageCode);
                final Map<String, Object> languageMap = MapUtil.getInstance().getMapParams(content);
                // The fallback table stays installed, so later calls skip this branch and use the
                // normal lookup.
                refreshLanguageMaps(languageMap);//用兜底解析内容
                if (null == mLanguagesMaps || mLanguagesMaps.isEmpty()) {
                    return result;
                }
                if (!PreCheck.isAnyBlankOrNull(String.valueOf(mLanguagesMaps.get(key)))) {
                    return String.valueOf(mLanguagesMaps.get(key));
                }
            } catch (Exception e) {
                MLog.e("语言信息被清空了，启动备用语言尝试异常:", e);
            }
            return result;
        }
        if (mLanguagesMaps.get(key) == null) {
            MLog.d("无对应翻译:" + key);
            result = "";
        }
        else {
            result = String.valueOf(mLanguagesMaps.get(key));
        }
        return result;
    }

    /**
     * 处理线上配置文件的语言配置信息
     *
     * @param callback     回调
     * @param isInit       true: 初始化过程中  false:切换语言过程中
     * @param context      上下文
     * @param languageCode 语言标识
     * @param configUrlNew 配置文件的地址
     * @param result       配置文件的内容[也就是languageConfig.json文件的内容]
     */
    private void handleOnlineConfigData(OptCallBack<Object> callback, boolean isInit, Context context, String languageCode, String configUrlNew, String result) {
        // Both versions default to 0. A parse failure on either leaves it at 0 and does not stop
        // the update decision that follows.
        int localVersion = 0;
        int onlineVersion = 0;
        try {
            localVersion = Integer.parseInt(getLocalLanguageVersion(languageCode));
            // The online version is taken from this language's entry in the config body. A blank
            // or missing value leaves onlineVersion at 0.
            String languageVersion = LocalLanguageContentUtil.getInstance().getLanguageVersion(languageCode, result);
            if (!PreCheck.isAnyBlankOrNull(languageVersion)) {
                onlineVersion = Integer.parseInt(languageVersion);
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        try {
            // Gets null when no download is needed. A cleared context reference throws inside
            // getUpdateTask, and that is reported as [-403].
            LanguageDownloadTaskBean bean = getUpdateTask(mContextReference.get(), languageCode, onlineVersion, localVersion, result);
            if (null != bean && !PreCheck.isAnyBlankOrNull(bean.getFileName())) {
                MLog.d(String.format("更新[%s]本地多语言文件 localVersion[%s] , onlineVersion[%s]", languageCode, localVersion, onlineVersion));

                if (isInit) {
                    //加载多语言@接入埋点
                    Map<String, String> params = new HashMap<>();
                    params.put("element_name", "download_language_start");
                    params.put("eventDesc", "多语言开始下载");
                    params.put("languageCode", languageCode);
                    params.put("languageVer", String.valueOf(onlineVersion));
                    params.put("extendMsg",  "localVersionCode="+localVersion+", onlineVersionCode="+onlineVersion);
                    reportShuShu(params);
                }

                final int finalOnlineVersion = onlineVersion;
                downloadFile(bean, new SingleCall<LanguageDownloadResultBean>() {
                    @Override
                    public void call(LanguageDownloadResultBean result) {
                        // A null result or blank file name goes to [-401]. This includes a non-200
                        // download, which reports an empty file name.
                        if (null != result && !PreCheck.isAnyBlankOrNull(result.getFileName())) {
                            if (DOWNLOAD_FAIL.equals(result.getCode())) {
                                String message = String.format("下载失败[-402] [%s] : %s", result.getFileName(), result.getErrorMessage());
                                MLog.d(message);
                                downloadResultNotify(isInit, "2", message, languageCode, finalOnlineVersion, callback);
                            } else {
                                MLog.d(String.format("language file [%s] updated~ %s", result.getFileName(), result.getCode()));
                                // The new version is recorded only after verification succeeds.
                                // That makes loadLocalLanguageData pick the new file, while a
                                // failed download leaves the old version recorded and its file
                                // still in use.
                                SPUtils.put("localization_language_tags_file", languageCode, String.valueOf(finalOnlineVersion));

                                //删除过时文件
                                for (int i = 0; i < finalOnlineVersion; i++) {
                                    MLog.d("删除旧文件 oldVersion=" + i + " , newVersion=" + finalOnlineVersion);
                                    String oldVersionPath = LocalLanguageContentUtil.getInstance().getLanguageFileOnlyPath(languageCode, "" + i);
                                    deleteDirectory(context.getFilesDir().getAbsolutePath() + oldVersionPath);
                                }

                                downloadResultNotify(isInit, DOWNLOAD_SUCCESS, "下载完毕：" + GsonUtils.toJson(bean), languageCode, finalOnlineVersion, callback);
                            }
                        } else {
                            downloadResultNotify(isInit, "2", "下载失败[-401] " + result, languageCode, finalOnlineVersion, callback);
                        }

                    }
                });
            } else {
                // No task means the local file is current or newer, and that is reported as
                // success with the online version.
                String message = String.format("不需要更新[%s]本地多语言文件 localVersion[%s] , onlineVersion[%s]", languageCode, localVersion, onlineVersion);
                MLog.d(message);
                downloadResultNotify(isInit, DOWNLOAD_SUCCESS, message, languageCode, onlineVersion, callback);
            }

        } catch (Exception e) {
            MLog.e("更新线上文件异常", e);
            downloadResultNotify(isInit, "2", "更新异常为空[-403]" + e.getMessage(), languageCode, onlineVersion, callback);
        }
    }

    /**
     * Returns a task when the online version is newer, or when the versions are equal but the file
     * for that version is absent. It returns null when the local version is higher, or when they
     * are equal and the file exists. For example, local 3 and online 5 downloads version 5; local
     * 5 and online 5 with the file present returns null. The URL and md5 come from this language's
     * object in the config body.
     */
    private LanguageDownloadTaskBean getUpdateTask(Context context, String languageCode, int onlineVersion, int localVersion, String result) {
        if (onlineVersion > localVersion) {
            String filePath = LocalLanguageContentUtil.getInstance().getLanguageFilePath(languageCode, String.valueOf(onlineVersion));
            File currFile = new File(context.getFilesDir().getAbsolutePath() + filePath);

            Map<String, Object> downloadMap = MapUtil.getInstance().getMapParams(result);
            Map<String, Object> downloadAll = MapUtil.getInstance().getMapParams(downloadMap.get(languageCode));
            String url = String.valueOf(downloadAll.get("url"));
            String md5 = String.valueOf(downloadAll.get("md5"));

            LanguageDownloadTaskBean bean = new LanguageDownloadTaskBean();
            bean.setFileName(currFile.getAbsolutePath());
            bean.setDownloadUrl(url);
            bean.setMd5(md5);
            return bean;
        } else if (onlineVersion == localVersion) {
            String filePath = LocalLanguageContentUtil.getInstance().getLanguageFilePath(languageCode, String.valueOf(onlineVersion));
            File currFile = new File(context.getFilesDir().getAbsolutePath() + filePath);
            if (!currFile.exists()) {
                MLog.d("本地不存在对应语言包，需要下载对应语言文件 " + currFile);
                Map<String, Object> downloadMap = MapUtil.getInstance().getMapParams(result);
                Map<String, Object> downloadAll = MapUtil.getInstance().getMapParams(downloadMap.get(languageCode));
                String url = String.valueOf(downloadAll.get("url"));
                String md5 = String.valueOf(downloadAll.get("md5"));

                LanguageDownloadTaskBean bean = new LanguageDownloadTaskBean();
                bean.setFileName(currFile.getAbsolutePath());
                bean.setDownloadUrl(url);
                bean.setMd5(md5);
                return bean;
            }
        }
        return null;
    }


    /**
     * 处理从库线上返回的languageConfig.json
     */
    private void handleDataForLangCode(String dataForCode, OptCallBack back) {
        String message = "";
        mLanguagesCodeList = new ArrayList<>();
        // Blank input, whether from an empty response or a missing bundled config, yields a
        // one-entry spare list with status "2".
        if (PreCheck.isAnyBlank(dataForCode)) {//[-501] 处理从库线上返回的languageConfig.json
            message += "线上语言配置文件数据为空，提供备用语言选择[-501]";
            MLog.d(message + mSpareLangCode);
            mLanguagesCodeList.add(new LanguageTypeBean(mSpareLangCode, mSpareLangName));
            notifyGame("2", message, mLanguagesCodeList, back);
            return;
        }
        try {
            //语言标号提取
            Map<String, Object> langCodeMap = MapUtil.getInstance().getMapParams(dataForCode);
            if (langCodeMap == null || langCodeMap.isEmpty()) {
                message += "线上语言配置文件数据解析失败，提供备用语言选择[-502]";
                mLanguagesCodeList.add(new LanguageTypeBean(mSpareLangCode, mSpareLangName));

                notifyGame("2", message, mLanguagesCodeList, back);
                return;
            }
            // Entry order follows the parsed map's key order, not any sorting.
            for (Object langCodeKey : langCodeMap.keySet()) {
                String languageCode = langCodeKey.toString();
                Map<String, Object> languageMap = MapUtil.getInstance().getMapParams(langCodeMap.get(languageCode));
                String desName = String.valueOf(languageMap.get("name"));
                mLanguagesCodeList.add(new LanguageTypeBean(languageCode, desName));
            }
            notifyGame(DOWNLOAD_SUCCESS, "success", mLanguagesCodeList, back);

        } catch (Exception e) {
            message += "线上语言配置文件数据解析异常，提供备用语言选择[-504]" + e.getMessage();
            MLog.e(e);
            mLanguagesCodeList.add(new LanguageTypeBean(mSpareLangCode, mSpareLangName));//[-504] 处理从库线上返回的languageConfig.json
            notifyGame("2", message, mLanguagesCodeList, back);
        }
    }

    /**
     * Compares the CompanyentityPlugin corporate name case-insensitively; any exception counts as
     * false.
     */
    public boolean isGzone() {
        try {
            String corporateName = String.valueOf(PlugRouter.getRouter().executeSDKFuncSync("CompanyentityPlugin", "getCorporateName"));
            if ("gzone".equalsIgnoreCase(corporateName)) {
                return true;
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        return false;
    }

    /**
     * 更新语言包
     */
    private void downloadFile(final LanguageDownloadTaskBean bean, final SingleCall<LanguageDownloadResultBean> doneCall) {
        LanguageDownloadResultBean result = null;
        try {
            if (null == bean || PreCheck.isAnyBlankOrNull(bean.getFileName())) {
                if (null != doneCall) {
                    result = new LanguageDownloadResultBean(DOWNLOAD_FAIL, "", "未获取到文件名");
                    doneCall.call(result);
                }
                return;
            }

            final File file = new File(bean.getFileName());
            // The versioned directory may not exist yet, because each version gets its own
            // directory under the files directory.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // Connect and read timeouts are each 30 seconds, given in milliseconds as 1000 * 30.
            HttpUtils.download()
                    .url(bean.getDownloadUrl())
                    .addHeader("Content-Type", "application/octet-stream")
                    .connectTimeOut(1000 * 30)
                    .readTimeOut(1000 * 30)
                    .fileSavePath(file.getAbsolutePath())
                    .enqueue(new DownloadCallback() {
                        @Override
                        public void onProgress(int state, long total, long currentLength, boolean isFail) {
                        }

                        @Override
                        public void onFailure(Call call, Throwable reason) {
                            String errorMessage = "下载文件异常，删除文件[-301] errorCode=" + reason;
                            MLog.d(errorMessage);
                            deleteSingleFile(file.getAbsolutePath());
                            LanguageDownloadResultBean error = new LanguageDownloadResultBean(DOWNLOAD_FAIL, file.getName(), errorMessage);
                            if (null != doneCall) {
                                doneCall.call(error);
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            int code = response.getResponseCode();
                            // A non-200 response is reported with an empty file name, which the
                            // caller handles as [-401].
                            if (code != HttpURLConnection.HTTP_OK) {
                                if (null != doneCall) {
                                    doneCall.call(new LanguageDownloadResultBean(DOWNLOAD_FAIL, "", "下载任务返回文件对象为空[-302]"));
                                    return;
                                }
                            }
                            // The content is read back from the path the download layer reports as
                            // saved, then checked before the result is built.
                            File file = new File(response.getFileSavePath());
                            LanguageDownloadResultBean result = null;
                            MLog.d(file.getName() + "：下载完成,开始校验数据");
                            try {
                                String content = FileUtil.readTxt(new FileInputStream(file.getAbsolutePath()));
                                if (!checkLanguageData(content, bean.getMd5())) {
                                    String errorMessage = file.getName() + "：下载失败[-303] " + code;
                                    MLog.d(errorMessage);
                                    deleteSingleFile(file.getAbsolutePath());
                                    result = new LanguageDownloadResultBean(DOWNLOAD_FAIL, file.getName(), errorMessage);
                                } else {
                                    String errorMessage = file.getName() + "：下载成功";
                                    MLog.d(errorMessage);
                                    result = new LanguageDownloadResultBean(DOWNLOAD_SUCCESS, file.getName(), errorMessage);
                                }
                                if (null != doneCall) {
                                    doneCall.call(result);
                                }
                            } catch (Exception e) {
                                String errorMessage = file.getName() + "：下载失败[-304] " + e.getMessage();
                                MLog.d(errorMessage);
                                deleteSingleFile(file.getAbsolutePath());
                                LanguageDownloadResultBean error = new LanguageDownloadResultBean(DOWNLOAD_FAIL, file.getName(), errorMessage);
                                if (null != doneCall) {
                                    doneCall.call(error);
                                }
                            }

                        }
                    });


        } catch (Exception e) {
            // When bean or its name is null, result stays null and doneCall gets null, which the
            // caller handles as [-401].
            if (null != bean && null != bean.getFileName()) {
                File errorFile = new File(bean.getFileName());
                String errorMessage = errorFile.getName() + "：下载失败[-305] " + e.getMessage();
                MLog.d(errorMessage);
                deleteSingleFile(errorFile.getAbsolutePath());
                result = new LanguageDownloadResultBean(DOWNLOAD_FAIL, errorFile.getName(), errorMessage);
            }
            if (null != doneCall) {
                doneCall.call(result);
            }
        }
    }

    /**
     * 校验下载文件信息
     */
    private boolean checkLanguageData(String data, String md5) {
        try {
            MLog.d("检查语言文件内容：" + data);
            if (PreCheck.isAnyBlankOrNull(data)) {
                MLog.d("多语言 | data为空");
                return false;
            }

            String dataMd5 = MD5Util.getMd5(data);

            MLog.d(String.format("多语言 | dataMd5:【%s】,配置的md5值:【%s】", dataMd5, md5));
            if (PreCheck.isAnyBlankOrNull(md5) || PreCheck.isAnyBlankOrNull(dataMd5)) {//线上没有给
                Map<String, Object> map = GsonUtils.fromJson(data, Map.class);
                if (map == null || map.isEmpty()) {
                    MLog.d("多语言 | 解析字段内容不通过");
                    return false;
                }
                if (PreCheck.isAnyBlankOrNull(String.valueOf(map.get("lt_login_common_account_center_unlogin"))) ||//取登陆的结果
                        PreCheck.isAnyBlankOrNull(String.valueOf(map.get("lt_customer_common_contact"))) ||//客服
                        PreCheck.isAnyBlankOrNull(String.valueOf(map.get("lt_privacy_common_read_protocol")))//隐私
                ) {//解析字段必要不对
                    MLog.d("多语言 | 判断字段内容不通过");
                    return false;
                }
            } else {//线上有写md5值,并和下载文件md5匹配就不需要做字段判断
                if (!md5.equals(dataMd5)) {//线上md5值和数据文件md5值不通过
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            MLog.e(e);
        }
        return false;
    }

    /**
     * 删除文件夹及其下所有文件
     */
    private boolean deleteDirectory(String filePath) {
        //文件夹
        File root = new File(filePath);
        // Returns false when the path is missing or is not a directory. After that the deletion is
        // recursive and depth-first.
        if (!root.exists() || !root.isDirectory()) {
            return false;
        }
        // The first failed deletion stops the walk and leaves the remaining files and the
        // directory itself in place.
        boolean flag = true;
        for (File file : root.listFiles()) {
            if (file.isFile()) {
                flag = deleteSingleFile(file.getAbsolutePath());
                if (!flag) break;
            } else if (file.isDirectory()) {
                flag = deleteDirectory(file.getAbsolutePath());
                if (!flag) break;
            }
        }
        if (!flag) return false;
        //删除当前目录
        if (root.delete()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 删除文件
     */
    private boolean deleteSingleFile(String path) {
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                MLog.d("删除文件：" + path);
                return true;
            }
        }
        return false;
    }

    /**
     * Posts the callback to the UI thread through the stored context cast to Activity. If the
     * context is gone or is not an Activity, the cast or call throws, and the catch calls the
     * callback directly on the current thread with hand-formatted text. For this result, data is
     * the language code and version is the online version.
     */
    private void downloadResultNotify(boolean isInit, String status, String message, Object data, int version, OptCallBack callback) {
        //通过语言更新的回调
        try {
            final Map resultMap = new HashMap<>();
            resultMap.put("status", status);
            resultMap.put("message", message);
            resultMap.put("data", data);
            ((Activity)mContextReference.get()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != callback) {
                        callback.onComplete(GsonUtils.gson().toJson(resultMap));
                    }
                }
            });
        } catch (Throwable e) {
            if (null != callback) {
                callback.onComplete(String.format("{\"%s\":%s,\"%s\":%s,\"%s\":%s}", "status", JSONObject.quote(status), "message", JSONObject.quote(message), "data", JSONObject.quote(String.valueOf(data))));
            }
        }

        if (isInit){
            //多语言下载完成@接入埋点
            Map<String, String> params = new HashMap<>();
            params.put("element_name", "download_language_end");
            params.put("eventDesc", "多语言下载完成");
            params.put("languageCode", String.valueOf(data));
            params.put("languageVer", String.valueOf(version));
            params.put("extendMsg",  message);
            reportShuShu(params);
        }
    }

    /**
     * The short form used for the language list: it never tracks anything and passes version "-2".
     */
    private void notifyGame(String status, String message, Object data, OptCallBack callback) {
        notifyGame(false, false, status, message, data, "-2", callback);
    }

    //多语言加载完成通知游戏@接入埋点
    private void notifyGame(boolean isLoadFile, boolean isLoad, String status, String message, Object data, String version, OptCallBack callback) {
        try {
            Map resultMap = new HashMap<>();
            resultMap.put("status", status);
            resultMap.put("message", message);
            resultMap.put("data", data);
            if (null != callback) {
                callback.onComplete(GsonUtils.gson().toJson(resultMap));
            }
        } catch (Throwable e) {
            if (null != callback) {
                callback.onComplete(String.format("{\"%s\":%s,\"%s\":%s,\"%s\":%s}", "status", status, "message", message, "data", data));
            }
        }

        if (isLoad && isLoadFile) {
            //加载多语言@接入埋点
            Map<String, String> params = new HashMap<>();
            params.put("element_name", "load_language_end");
            params.put("eventDesc", "多语言加载完成");
            params.put("languageCode", String.valueOf(data));
            params.put("languageVer", version);
            params.put("extendMsg", message);
            reportShuShu(params);
        }

    }

    /**
     * A missing entry yields "0", so a language never downloaded starts at version 0 and any
     * online version of 1 or more triggers a download.
     */
    private String getLocalLanguageVersion(String currLanguageCode) {
        //local default version
        return SPUtils.getString("localization_language_tags_file", currLanguageCode, "0");
    }

    /**
     * Installs the given map itself as the active table, so a null or empty map clears all
     * lookups.
     */
    private void refreshLanguageMaps(Map<String, Object> languageMap) {
        mLanguagesMaps = languageMap;
    }
    /**
     * Adds a timestamp and sends the event asynchronously; any failure is only logged.
     */
    private void reportShuShu(Map<String, String> params) {
        try {
            params.put("timestamp", DateUtil.getShuShuTimeFormat(new Date()));
            PlugRouter.getRouter().executeSDKFuncAsync(null, "ShushuReportPlugin", "sdkReport", "init_ltsdk", GsonUtils.toJson(params));
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * 接入埋点 @sdkSwichLangResult
     */
    private void sdkSwichLangReport(String language, String result) {
        Map<String, String> params = new HashMap<>(2);
        params.put("sdk_lang", language);
        params.put("result", result);
        params.put("element_name", "sdk_switch_lang");
        ShushuLogHelper.getInstance().sdkReport("init_ltsdk", GsonUtils.toJson(params), null);
    }
}
