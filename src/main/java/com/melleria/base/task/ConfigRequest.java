/*
 * Builds the SDK's configuration map from three encrypted JSON files (common, game and channel)
 * kept under the app's files directory. On first run the files are copied from assets, and later
 * they are refreshed from the network. init reads the manifest metadata through getGameInfo,
 * derives the directories and URLs, registers one ConfigTask per file, loads them on the calling
 * thread, and registers an interceptor that triggers updateConfig. updateConfig downloads the
 * three files in parallel, waits on a CountDownLatch, then clears mConfigData and reloads it from
 * disk. Every load decrypts, parses and merges the files, applies environment overrides, publishes
 * a ConfigData snapshot to BaseManager, and reports its progress through the reporting plugin.
 */
package com.melleria.base.task;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.melleria.base.BaseManager;
import com.melleria.base.ConfigService;
import com.melleria.base.entity.BackupDomainsConfig;
import com.melleria.base.entity.GameConfig;
import com.melleria.base.entity.SdkDomainConfig;
import com.melleria.base.http.BackupDomainsModel;
import com.melleria.base.http.DomainRaceHelper;
import com.melleria.base.utils.ApkUtil;
import com.melleria.base.utils.AssetsCopyer;
import com.melleria.base.utils.DateUtil;
import com.melleria.base.utils.MD5Util;
import com.melleria.base.utils.PropertiesUtil;
import com.melleria.sdk.digest.EncryptHelper;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.framework.config.delegate.ConfigData;
import com.melleria.sdk.framework.intercept.InterceptDepatch;
import com.melleria.sdk.framework.plug.PlugRouter;
import com.melleria.sdk.http.Call;
import com.melleria.sdk.http.Callback;
import com.melleria.sdk.http.HttpUtils;
import com.melleria.sdk.http.LTThread;
import com.melleria.sdk.http.Request;
import com.melleria.sdk.http.Response;
import com.melleria.sdk.http.util.ObjectUtils;
import com.melleria.sdk.log.MLog;
import com.mtl.check.utils.EnvUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ConfigRequest {
    private final String FILE_NAME_COMMON = "common_config.json";
    /**
     * A format template that init rewrites once with the channel; for example, channel "12" gives
     * "12_config.json".
     */
    private String FILE_NAME_CHANNEL = "%s_config.json";
    private final String FILE_NAME_GAME = "game_config.json";
    private String CONFIG_URL;
    private String CONFIG_URL_COMMON;
    private String CONFIG_URL_GAME;
    private String CONFIG_URL_CHANNEL;
    private String CONFIG_DIR_COMMON;
    private String CONFIG_DIR_GAME;
    private String CONFIG_DIR_TEMP;
    private String CONFIG_DIR_ROOT;
    /**
     * Filled by init in the order common, game, channel. Files loaded later overwrite plain values
     * from earlier ones, and nested maps are merged, so this order decides precedence.
     */
    private List<ConfigTask> configTasks = new ArrayList<>();
    /**
     * Set to true by correctionData once environment overrides are non-empty; nothing resets it.
     */
    private boolean correctByEnv = false;
    private GameConfig mGameInfo;
    /**
     * Held in milliseconds. It stays 0 unless MELLERIA_REQUEST_CONFIG_TIMEOUT is set, and it is
     * passed as both the connect and the read timeout of every download.
     */
    private int mRequestConfigTimeout;
    /**
     * A cached pool adds threads on demand, so the coordinating task that blocks in await does not
     * stop the three download tasks from getting threads.
     */
    private Executor mExecutor = Executors.newCachedThreadPool();
    /*** 配置信息缓存 */
    private Map<String, Object> mConfigData = new ConcurrentHashMap<>();

    public Map<String, String> getmEnvMapData() {
        return mEnvMapData;
    }

    /**
     * Parsed from assets config/common/joyboxenv.json by loadTestEnvData; it stays null when that
     * asset is missing or empty.
     */
    private Map<String, String> mEnvMapData;

    /**
     * Holder idiom: INSTANCE is created lazily and thread-safely when getInstance first loads this
     * class.
     */
    private static class ConfigRequestHolder {
        private static final ConfigRequest INSTANCE = new ConfigRequest();
    }

    public static ConfigRequest getInstance() {
        return ConfigRequestHolder.INSTANCE;
    }

    /**
     * Returns the cached GameConfig after the first success. On any exception it logs and returns
     * null, leaving mGameInfo null so the next call tries again.
     */
    public GameConfig getGameInfo() {
        if (mGameInfo != null) {
            return mGameInfo;
        }
        try {
            Context context = BaseManager.getInstance().getHostContext();
            PackageManager packageManager = context.getPackageManager();
            Bundle bundle = packageManager
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;

            //设置主activity
            String mainactivity = bundle.getString("MELLERIA_MAIN_ACTIVITY");
            if (mainactivity == null || mainactivity.isEmpty()) {
                throw new RuntimeException("未声明JOYBOX_MAIN_ACTIVITY,请检查是否在application节点下～");
            }
            //设置游戏标签
            String game = "";
            // Bundle.getString returns null when a manifest value was stored as a number, so the
            // int fallback below covers numeric declarations, e.g. 1001 becomes "1001".
            try {
                game = bundle.getString("MELLERIA_GAME");
            } catch (Exception e) {
            }
            if (game == null || game.isEmpty()) {
                game = bundle.containsKey("MELLERIA_GAME") ? bundle.getInt("MELLERIA_GAME") + "" : "";
                if (game == null || game.isEmpty()) {
                    throw new RuntimeException("未声明JOYBOX_GAME,请检查是否在application节点下～");
                }
            }
            // 设置游戏名称
            String gamename = ApkUtil.getAppName(context);
            if (gamename.isEmpty()) {
                throw new RuntimeException("无法获取此游戏的AppName");
            }
            // 设置渠道标签
            String channel = "";
            try {
                channel = bundle.getString("MELLERIA_CHANNEL");
            } catch (Exception e) {
            }
            if (channel == null || channel.isEmpty()) {
                channel = bundle.containsKey("MELLERIA_CHANNEL") ? bundle.getInt("MELLERIA_CHANNEL") + "" : "";
                if (channel == null || channel.isEmpty()) {
                    throw new RuntimeException("未声明JOYBOX_CHANNEL,请检查是否在application节点下～");
                }
            }
            // 设置屏幕方向
            String screenOriental = "";
            try {
                screenOriental = bundle.getString("MELLERIA_SCREENORIENTATION");
            } catch (Exception e) {
            }
            if (screenOriental == null || screenOriental.isEmpty()) {
                screenOriental = bundle.containsKey("MELLERIA_SCREENORIENTATION") ? bundle.getInt("MELLERIA_SCREENORIENTATION") + "" : "";
                if (screenOriental == null || screenOriental.isEmpty()) {
                    throw new RuntimeException("未声明JOYBOX_SCREENORIENTATION,请检查是否在application节点下～");
                }
            }

            String sdkVersion = "";
            try {
                sdkVersion = bundle.getString("MELLERIA_SDKVERSION");
            } catch (Exception e) {
            }
            if (sdkVersion == null || sdkVersion.isEmpty()) {
                throw new RuntimeException("未声明JOYBOX_SDKVERSION,请检查是否在application节点下～");
            }
            String channels = "";
            try {
                channels = bundle.getString("MELLERIA_CHANNELS");
            } catch (Exception e) {
            }
            if (channels == null || channels.isEmpty()) {
                throw new RuntimeException("未声明JOYBOX_CHANNELS,请检查是否在application节点下～");
            }
            // Optional: the default language has no check, so GameConfig may receive null here.
            String de_language = "";
            try {
                de_language = bundle.getString("MELLERIA_DEFAULT_LANGUAGE");
            } catch (Exception e) {
            }

            // mGameInfo is assigned only after every required value passed its check, so callers
            // never see a partly filled object cached.
            mGameInfo = new GameConfig();
            mGameInfo.setMainactivity(mainactivity);
            mGameInfo.setGame(game);
            mGameInfo.setGameName(gamename);
            mGameInfo.setChannel(channel);
            mGameInfo.setScreenOrientation(screenOriental);
            mGameInfo.setSdkVer(sdkVersion);
            mGameInfo.setChannels(channels);
            mGameInfo.setDefaultLanguage(de_language);
            mGameInfo.setMedia(PropertiesUtil.getPropertiesValue(PropertiesUtil.PROPERTY_MEDIA_KEY));

            // 请求配置的超时时间（秒）
            int configTimeout = bundle.getInt("MELLERIA_REQUEST_CONFIG_TIMEOUT", 0);
            if (configTimeout != 0) {
                try {
                    // Converts seconds to milliseconds; for example, 10 becomes 10000.
                    mRequestConfigTimeout = configTimeout * 1000;
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            MLog.e("请检查是否相关配置的格式等：", e);
            return null;
        }
        return mGameInfo;
    }

    /**
     * Requires BaseManager's host context and a successful getGameInfo, because mGameInfo is
     * dereferenced below. It must run before updateConfig, since it is what fills configTasks.
     */
    public void init() {
        try {
            EnvUtils.getInstance().init(BaseManager.getInstance().getHostContext());
        } catch (Exception e) {
        }

        getGameInfo();
        Context context = BaseManager.getInstance().getHostContext();

        // Report code: "2" means local files already existed, "1" means they were seeded from
        // assets here, and updateConfig uses "3" for network refreshes.
        String loadType = "2";
        loadTestEnvData(context);

        // Resulting layout: <filesDir>/config/common/ and <filesDir>/config/game/<game>/, with the
        // channel file in the game directory.
        CONFIG_DIR_ROOT =
                context.getFilesDir().getAbsolutePath() + File.separator + "config/";
        CONFIG_DIR_TEMP = CONFIG_DIR_ROOT + "tmp";
        CONFIG_DIR_COMMON = CONFIG_DIR_ROOT + "common" + File.separator;
        CONFIG_DIR_GAME = CONFIG_DIR_ROOT + "game" + File.separator + mGameInfo.getGame() + File.separator;
        FILE_NAME_CHANNEL = String.format(FILE_NAME_CHANNEL, mGameInfo.getChannel());
        // The base URL comes synchronously from a plugin call; for example, the game file becomes
        // <base>/Android/game/<game>/game_config.json.
        CONFIG_URL = (String) PlugRouter.getRouter().executeSDKFuncSync("CompanyentityPlugin", "getConfigUrl");
        CONFIG_URL_COMMON = String.format("%s/Android/common/%s", CONFIG_URL, FILE_NAME_COMMON);
        CONFIG_URL_GAME = String
                .format("%s/Android/game/%s/%s", CONFIG_URL, mGameInfo.getGame(), FILE_NAME_GAME);
        CONFIG_URL_CHANNEL = String
                .format("%s/Android/game/%s/%s", CONFIG_URL, mGameInfo.getGame(), FILE_NAME_CHANNEL);
        // 判断路径是否存在
        if (!new File(CONFIG_DIR_ROOT).exists()) {
            try {
                isExistDir(CONFIG_DIR_ROOT);
                isExistDir(CONFIG_DIR_COMMON);
                isExistDir(CONFIG_DIR_GAME);
            } catch (Exception e) {
                MLog.e(e);
            }
        }
        try {
            File file = new File(CONFIG_DIR_COMMON);
            // Assets are copied only when the common directory is missing or empty, and the game
            // assets are copied in the same step.
            if (!file.exists() || file.list().length < 1) {
                loadType = "1";
                copyAssetsFile(context, "config/common", CONFIG_DIR_COMMON);
                copyAssetsFile(context, "config/game/" + mGameInfo.getGame(), CONFIG_DIR_GAME);
            }
        } catch (Exception e) {
            MLog.e(e);
        }

        configTasks.add(new ConfigTask(FILE_NAME_COMMON, CONFIG_DIR_COMMON, CONFIG_URL_COMMON));
        configTasks.add(new ConfigTask(FILE_NAME_GAME, CONFIG_DIR_GAME, CONFIG_URL_GAME));
        configTasks.add(new ConfigTask(FILE_NAME_CHANNEL, CONFIG_DIR_GAME, CONFIG_URL_CHANNEL));

        Map<String, String> reportMap = new HashMap<>();
        reportMap.put("element_name", "load_config_start");
        reportMap.put("eventDesc", "配置开始加载");
        reportMap.put("loadType", loadType);
        reportShushu(reportMap);
        // Loading synchronously means configuration from disk or assets is registered before init
        // returns, before any download.
        loadConfigData(loadType);


        // The interceptor completes its callback first and then starts updateConfig, which runs on
        // the executor, so the intercepted flow never waits for downloads.
        InterceptDepatch.intercept().register(1, false,
            (launchContext, data, callback) -> {
                callback.onComplete(null);
                updateConfig();
            });
    }

    /**
     * Builds the domain-race model from the freshly loaded configuration. If both configs are
     * null, an empty model is still installed. loadConfigData calls this after registerConfigData.
     */
    private void setBackupDomains() {
        BackupDomainsConfig backupDomainsConfig =
            ConfigService.getService().getConfigInfo().getBackupDomainsConfig();
        SdkDomainConfig sdkDomainConfig =
            ConfigService.getService().getConfigInfo().getSdkDomainConfig();
        BackupDomainsModel backupDomainsModel = new BackupDomainsModel();
        if (backupDomainsConfig != null) {
            backupDomainsModel.setOpenSwitch(backupDomainsConfig.getOpenSwitch());
            backupDomainsModel
                .setSdkConfigBackupDomains(backupDomainsConfig.getSdkConfigBackupDomains());
            backupDomainsModel.setBusinessBackupDomains(backupDomainsConfig.getBusinessBackupDomains());
        }
        if (sdkDomainConfig != null) {
            backupDomainsModel.setDefaultMasterUrl(sdkDomainConfig.getLoginUrl());
        }
        DomainRaceHelper.getInstance().setBackupDomains(backupDomainsModel);
    }

    /**
     * The latch is sized to the task count (3). Each WorkerRunnable counts it down once from its
     * success or failure callback, and the coordinator thread waits for all of them before
     * reloading.
     */
    private void updateConfig() {
        CountDownLatch countDownLatch = new CountDownLatch(configTasks.size());
        mExecutor.execute(() -> {
            try {
                // 配置开始加载
                Map<String, String> reportMap = new HashMap<>();
                reportMap.put("element_name", "load_config_start");
                reportMap.put("eventDesc", "配置开始加载");
                reportMap.put("loadType", "3");
                reportShushu(reportMap);

                for (ConfigTask task : configTasks) {
                    mExecutor.execute(new WorkerRunnable(countDownLatch, task));
                }
                countDownLatch.await();
                MLog.d("======= 配置全部加载完成 =======");

                reportMap = new HashMap<>();
                reportMap.put("element_name", "load_all_configs_finished");
                reportMap.put("eventDesc", "配置全部加载完成");
                reportMap.put("loadType", "3");
                reportShushu(reportMap);

                // Clearing is needed because mergeMap only adds or overwrites keys, so keys
                // removed from the downloaded files would otherwise survive.
                mConfigData.clear();
                // 加载config数据
                loadConfigData("3");
            } catch (Exception e) {
                // Any failure here, such as an interrupted await, is reported as load_config_end
                // with code -103.
                MLog.e(e);
                Map<String, String> reportMap = new HashMap<>();
                reportMap.put("element_name", "load_config_end");
                reportMap.put("eventDesc", "配置加载完成");
                reportMap.put("loadType", "3");
                reportMap.put("extendMsg", "[-103]" + e.getMessage());
                reportShushu(reportMap);
            }
        });
    }

    /**
     * Merges the files in configTasks order, then applies environment overrides last so they take
     * precedence. It copies the result and publishes that copy with the MD5 of its JSON form.
     */
    private void loadConfigData(String loadType) {
        for (ConfigTask task : configTasks) {
            // 加载本地配置数据
            loadData(task);
        }

        // 修正 配置
        correctionData();

        // The HashMap copy holds its own top-level entries, so clearing mConfigData during a later
        // refresh does not empty the published snapshot.
        Map<String, Object> tempMap = new HashMap<>(mConfigData);
        ConfigData configData = new ConfigData();
        // 获取md5
        configData.setMd5(MD5Util.getMd5(GsonUtils.toJson(tempMap)));
        configData.setConfigData(tempMap);
        BaseManager.getInstance().registerConfigData(configData);

        setBackupDomains();

        String extendMsg = "";
        // An empty result is still registered, but the end report carries code -101.
        if (mConfigData != null && !mConfigData.isEmpty()) {

        } else {
            MLog.e("config content is null!!!");
            extendMsg = "[-101]" + "config content is null!!!";
        }

        Map<String, String> reportMap = new HashMap<>();
        reportMap.put("element_name", "load_config_end");
        reportMap.put("eventDesc", "配置加载完成");
        reportMap.put("loadType", loadType);
        reportMap.put("extendMsg", extendMsg);
        reportShushu(reportMap);
    }

    /**
     * Takes the override map from EnvUtils. When that map is null or empty, the data and
     * correctByEnv stay unchanged.
     */
    private void correctionData() {
        Map<String, Object> correctionInfo = EnvUtils.getInstance().getEnvInfo();
        if (correctionInfo != null && !correctionInfo.isEmpty()) {
            correctByEnv = true;
        } else {
            return;
        }
        // The putAll is needed here because mergeMap returns immediately when origin is empty.
        if (mConfigData.isEmpty()) {
            mConfigData.putAll(correctionInfo);
        } else {
            mergeMap(mConfigData, correctionInfo);
        }
    }

    /**
     * Content that is empty, fails to decrypt or parses to an empty map is skipped, leaving
     * earlier merged data intact. Exceptions are logged, so one bad file does not stop the
     * remaining tasks.
     */
    private void loadData(ConfigTask task) {
        String content;

        try {
            content = AssetsCopyer.loadData(task.getFileDir(), task.getFileName());
            if (content == null || "".equals(content.trim())) {
                return;
            }
            // 解密
            content = EncryptHelper.EAesDecodeNative(content);
            if (content == null || content.isEmpty()) {
                return;
            }
            // Gson parses an untyped Map into nested maps with numbers as Double, which decides
            // how mergeMap treats each value.
            Map<String, Object> map = GsonUtils.gson().fromJson(content, Map.class);
            if (map == null || map.isEmpty()) {
                return;
            }
            // Same reason as in correctionData: mergeMap ignores an empty origin, so the first
            // file is copied in directly.
            if (mConfigData.isEmpty()) {
                mConfigData.putAll(map);
            } else {
                mergeMap(mConfigData, map);
            }

        } catch (Exception e) {
            MLog.e(e);
        }
    }

    private void loadTestEnvData(Context context) {
        String envJson = AssetsCopyer.readFromAssets(context, "config/common/joyboxenv.json");
        if (!TextUtils.isEmpty(envJson)) {
            mEnvMapData = GsonUtils.fromJson(envJson, Map.class);
        }
    }

    /**
     * Merges newMap into origin in place: new keys are added, nested maps are merged recursively
     * and plain values are overwritten. Example: {a:1,b:{x:1}} merged with {a:2,b:{y:2},c:3} gives
     * {a:2,b:{x:1,y:2},c:3}, where a is overwritten because casting Double 2.0 to String throws.
     */
    private void mergeMap(Map<String, Object> origin, Map<String, Object> newMap) {
        if (origin == null || origin.isEmpty() || newMap == null || newMap.isEmpty()) {
            return;
        }
        for (Map.Entry<String, Object> entry : newMap.entrySet()) {
            if (origin.containsKey(entry.getKey())) {
                continue;
            }
            origin.put(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, Object> entry : origin.entrySet()) {
            Object newValue = newMap.get(entry.getKey());
            if (newValue == null) {
                continue;
            }
            // A map over a plain value falls to the else branch, where it replaces the value.
            if (newValue instanceof Map && entry.getValue() instanceof Map) {
                Map<String, Object> newValueMap = (Map<String, Object>) newValue;
                Map<String, Object> oldMap = (Map<String, Object>) entry.getValue();
                mergeMap(oldMap, newValueMap);
            } else {
                // A string holding a JSON object, such as "{\"k\":1}", is merged into the existing
                // value as a map. A string that parses to null or an empty map replaces the old
                // value.
                try {// json 字符串转化成 Map
                    Map<String, Object> newChangObj = GsonUtils
                        .fromJson((String) newValue, Map.class);
                    if (newChangObj == null || newChangObj.isEmpty()) {
                        origin.put(entry.getKey(), newValue);
                    } else {
                        Map<String, Object> oldMap = (Map<String, Object>) entry.getValue();
                        mergeMap(oldMap, newChangObj);
                    }
                } catch (Throwable e) {//抛异常，说明 newValue 是平常的值，不能使用merge
                    origin.put(entry.getKey(), newValue);
                }
            }
        }
    }

    /**
     * Assets目录复制文件
     *
     * @param context
     * @param oldPath
     * @param newPath
     */
    private void copyAssetsFile(Context context, String oldPath, String newPath) {
        // Failures are only logged, so init continues with whatever files were copied.
        try {
            AssetsCopyer.releaseAssets(context, oldPath, newPath);
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * 检查目录是否存在，如果不存在则创建
     *
     * @param path
     */
    private void isExistDir(String path) {
        File file = new File(path);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Adds a timestamp to the caller's map, so that map is modified. The event is then sent
     * asynchronously as JSON to the reporting plugin under "init_ltsdk".
     */
    private void reportShushu(Map<String, String> map) {
        // 设置数数日期格式
        map.put("timestamp", DateUtil.getShuShuTimeFormat(new Date()));
        PlugRouter.getRouter()
            .executeSDKFuncAsync(null, "ShushuReportPlugin", "sdkReport", "init_ltsdk",
                GsonUtils.toJson(map));
    }

    /**
     * Reports whether any load so far applied non-empty environment overrides.
     */
    public boolean dataChangedByEnv() {
        return this.correctByEnv;
    }

    /**
     * An inner class, so it can read mRequestConfigTimeout from the singleton. One instance
     * downloads one ConfigTask.
     */
    class WorkerRunnable implements Runnable {

        ConfigTask task;
        private final CountDownLatch countDownLatch;

        WorkerRunnable(CountDownLatch countDownLatch, ConfigTask task) {
            this.countDownLatch = countDownLatch;
            this.task = task;
        }

        @Override
        public void run() {
            try {
                if (task == null) {
                    return;
                }
                final String fileName = task.getFileName();
                // Callbacks run on a background thread, and both timeouts use the value taken from
                // the manifest.
                Request.Builder builder = HttpUtils.get().url(task.getDownloadUrl())
                    .callbackThread(LTThread.BACKGROUND)
                    .connectTimeOut(mRequestConfigTimeout)
                    .readTimeOut(mRequestConfigTimeout);
                // DomainRaceHelper, which received the backup-domain model in setBackupDomains,
                // issues the request and calls back exactly as given here.
                DomainRaceHelper.getInstance()
                    .supportBackupDomainsRequestForSdkConfig(builder, new Callback() {
                        @Override
                        public void onFailure(Call call, Throwable throwable) {
                            // Counting down on failure keeps the coordinator from waiting on a
                            // failed download. The old local file is left in place.
                            countDownLatch.countDown();
                            MLog.e(fileName + " 下载失败, countDownLatch: " + countDownLatch.getCount() + ", ",
                                throwable);
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            // Every response releases the latch, a 200 only once its file is
                            // written, so the reload reads the new content.
                            // A non-200 status leaves the existing local file untouched, so the
                            // reload uses the previous content.
                            if (response.getResponseCode() != HttpURLConnection.HTTP_OK) {
                                countDownLatch.countDown();
                                return;
                            }
                            FileOutputStream fos = null;
                            // Replaces the local file with the raw response bytes, written to a
                            // side file first so that a failed write keeps the old one. They are
                            // still encrypted, and loadData decrypts them on reload.
                            File file = new File(task.getFileDir() + File.separator + fileName);
                            File part = new File(file.getPath() + ".part");
                            try {
                                fos = new FileOutputStream(part);
                                fos.write(response.bytes());
                                fos.flush();
                                fos.close();
                                if (!part.renameTo(file)) {
                                    throw new IOException("rename failed: " + part);
                                }
                                MLog.d(fileName + " 下载结束,countDownLatch:  " + countDownLatch.getCount());
                            } catch (Exception ex) {
                                MLog.d(fileName + " 下载失败， ", ex);
                            }finally {
                                // Closes fos even when it was never opened, because it is still
                                // null if the FileOutputStream constructor threw.
                                ObjectUtils.closeQuietly(fos);
                                countDownLatch.countDown();
                            }
                        }
                    });
            } catch (Exception e) {
                MLog.e(e);
            }
        }
    }

}
