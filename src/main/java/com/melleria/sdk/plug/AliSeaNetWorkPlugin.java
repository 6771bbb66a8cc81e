/*
 * Exposes network diagnostics and remote log reporting to the game through the plugin framework,
 * built on the SLS Android SDK. init merges built-in defaults with the remote AliLogConfig, sets
 * up SLS network diagnosis and a LogProducerClient, and then sets mInitSuccess. checkAll is the
 * game's entry point: it reads a JSON parameter string, may queue a log upload, and then runs ping
 * or TCP-ping probes on each listed address. Ping and TCP-ping results can trigger an MTR trace of
 * the resolved IP, and TCP mode also runs an HTTP probe. All work runs on one cached thread pool
 * and results are only logged; the game gets a single JSON status through notifyGame.
 */
package com.melleria.sdk.plug;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.aliyun.sls.android.core.SLSAndroid;
import com.aliyun.sls.android.core.configuration.Credentials;
import com.aliyun.sls.android.network_diagnosis.INetworkDiagnosis;
import com.aliyun.sls.android.network_diagnosis.NetworkDiagnosis;
import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerCallback;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;
import com.aliyun.sls.android.producer.LogProducerResult;
import com.melleria.base.ConfigService;
import com.melleria.base.entity.AliLogConfig;
import com.melleria.base.utils.DateUtil;
import com.melleria.base.utils.MapUtil;
import com.melleria.base.utils.PreCheck;
import com.melleria.sdk.framework.BaseFramework;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.callback.SingleCall;
import com.melleria.sdk.framework.plug.Plug;
import com.melleria.sdk.framework.plug.annotation.APlug;
import com.melleria.sdk.framework.plug.annotation.APlugFunc;
import com.melleria.sdk.log.MLog;
import com.melleria.sdk.utils.PhoneUtil;

import java.net.URI;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plugin registered with the framework by name; init must run before checkAll, because checkAll
 * refuses to work while mInitSuccess is false.
 */
@APlug(name = "AliseaNetWorkPlugin")
public class AliSeaNetWorkPlugin extends Plug {

    /**
     * Cached pool shared by every probe and log upload; each probe is its own task, so probes for
     * several addresses run in parallel.
     */
    private ExecutorService mExecutorService;
    /**
     * Set at the end of init even when the log client failed to build, so it only shows that init
     * ran to completion.
     */
    private boolean mInitSuccess = false;
    private static final String ALI_NET_SECRET_KEY = "YOUR_NETWORK_DIAGNOSIS_SECRET_KEY";
    /**
     * Working credential and endpoint values; init starts each from its constant and replaces it
     * only with a non-blank remote value.
     */
    private String mSecretKey = "";
    private String mEndpoint = "";
    private String mProject = "";
    private String mAccessKeyId = "";
    private String mAccessKeySecret = "";
    private static final String ALI_NET_ENDPOINT = "https://ap-southeast-1.log.aliyuncs.com";
    private static final String ALI_NET_LOG_PROJECT = "client-network-log-os";
    private static final String ALI_NET_LOG_STORE ="client-log";
    private static final String ALI_NET_PROJECT = "client-network-log-os";
    private static final String ALI_NET_ACCESS_KEY_ID = "YOUR_ACCESS_KEY_ID";
    private static final String ALI_NET_ACCESS_KEY_SECRET = "YOUR_ACCESS_KEY_SECRET";
    /**
     * Switch value meaning "on"; any other non-blank configured value turns the matching feature
     * off.
     */
    private static final String SWITCH_OPEN = "1";
    /**
     * Both switches default to on, so a missing config or a blank field leaves diagnosis and log
     * upload enabled.
     */
    private String mDiagnosisSwitch = SWITCH_OPEN;
    private String mLogReportSwitch = SWITCH_OPEN;
    private String mGame;
    private String mChannelNo;
    /**
     * Built in init; stays null if LogProducerConfig threw, and reportLog relies on it.
     */
    private LogProducerClient mLogClient;
    private String mLogProject;
    private String mLogStore;
    private String TAG = getClass().getSimpleName();
    /**
     * Runs in a fixed order: defaults, then config overrides, then SLS credentials and init, then
     * the log client, because each step reads the fields the previous one filled.
     */
    @Override
    public void init(Context context) {
        MLog.i(TAG,"阿里云网络检测插件init");
        mExecutorService = Executors.newCachedThreadPool();
        // Game id and channel are captured once here and attached to every uploaded log entry.
        mGame = ConfigService.getService().getGameInfo().getGame();
        mChannelNo = ConfigService.getService().getGameInfo().getChannel();
        mSecretKey = ALI_NET_SECRET_KEY;
        mEndpoint = ALI_NET_ENDPOINT;
        mProject = ALI_NET_PROJECT;
        mAccessKeyId = ALI_NET_ACCESS_KEY_ID;
        mAccessKeySecret = ALI_NET_ACCESS_KEY_SECRET;
        mLogProject = ALI_NET_LOG_PROJECT;
        mLogStore = ALI_NET_LOG_STORE;
        // A null config skips every override, so all defaults stay in force.
        AliLogConfig aliLogConfigGson = ConfigService.getService().getConfigInfo().getAliLogConfig();
        if (aliLogConfigGson != null) {
            // Each field changes only when its configured value is not blank.
            String diagnosisSwitch = aliLogConfigGson.getNetworkDiagnosisSwitch();

            if (!PreCheck.isAnyBlankOrNull(diagnosisSwitch)) {
                mDiagnosisSwitch =  diagnosisSwitch;
            }

            String logReportSwitch = aliLogConfigGson.getLogReportSwitch();

            if (!PreCheck.isAnyBlankOrNull(logReportSwitch)) {
                mLogReportSwitch =  logReportSwitch;
            }

            String secretKey = aliLogConfigGson.getSecretKey();
            if (!PreCheck.isAnyBlankOrNull(secretKey)) {
                mSecretKey = secretKey;
            }

            String endpoint = aliLogConfigGson.getEndPoint();
            if (!PreCheck.isAnyBlankOrNull(endpoint)) {
                mEndpoint = endpoint;
            }

            String project = aliLogConfigGson.getProject();
            if (!PreCheck.isAnyBlankOrNull(project)) {
                mProject = project;
            }

            String accessKeyId = aliLogConfigGson.getAccessKeyId();
            if (!PreCheck.isAnyBlankOrNull(accessKeyId)) {
                mAccessKeyId = accessKeyId;
            }

            if (!PreCheck.isAnyBlankOrNull(aliLogConfigGson.getAccessKeySecret())) {
                mAccessKeySecret =aliLogConfigGson.getAccessKeySecret();
            }

            String logProject = aliLogConfigGson.getLogProject();

            if (!PreCheck.isAnyBlankOrNull(logProject)) {
                mLogProject = logProject;
            }

            String logStore = aliLogConfigGson.getLogStore();
            if (!PreCheck.isAnyBlankOrNull(logStore)) {
                mLogStore = logStore;
            }
        }
        // 设置凭证
        Credentials credentials = new Credentials();
        // The same Credentials object is captured by the refresh callback below, so later re-sends
        // reuse exactly these values.
        credentials.endpoint = mEndpoint;
        credentials.project = mProject;
        credentials.accessKeyId = mAccessKeyId;
        credentials.accessKeySecret = mAccessKeySecret;
        Credentials.NetworkDiagnosisCredentials networkDiagnosisCredentials = credentials.getNetworkDiagnosisCredentials();
        networkDiagnosisCredentials.secretKey = mSecretKey;
        // Extension fields are attached to every diagnosis upload so results can be tied to a user
        // and a device.
        networkDiagnosisCredentials.extension.put("user_id", PhoneUtil.getAliUid());
        networkDiagnosisCredentials.extension.put("uuid", PhoneUtil.getLtDeviceUUID(BaseFramework.getInstance().getHostContext()));
        //配置网络检测
        SLSAndroid.initialize(context, credentials, configuration -> {
            configuration.enableNetworkDiagnosis = true;
        });
        // 配置凭证刷新回调，用于获取诊断结果上传的凭证
        SLSAndroid.registerCredentialsCallback((code, result) -> {
            // 配置诊断凭证
            if (LogProducerResult.LOG_PRODUCER_SEND_UNAUTHORIZED == result
                    || LogProducerResult.LOG_PRODUCER_PARAMETERS_INVALID == result) {
                // 重新调用setCredentials方法
                SLSAndroid.setCredentials(credentials);
            }
        });
        //上报日志
        try {
            // The log client uses mLogProject and mLogStore, which can differ from the diagnosis
            // project set above.
            LogProducerConfig config = new LogProducerConfig(context);
            config.setAccessKeyId(mAccessKeyId);
            config.setAccessKeySecret(mAccessKeySecret);
            config.setEndpoint(mEndpoint);
            config.setProject(mLogProject);
            config.setLogstore(mLogStore);
            // The callback only logs the send outcome; failures are not retried or reported to the
            // game.
            mLogClient = new LogProducerClient(config, new LogProducerCallback() {
                @Override
                public void onCall(int result, String errorMessage, String requestId, int statusCode, int latency) {
                    MLog.d(TAG,"AlisSeaNetwork | LogProducerCallback:" + String.format("%s, %s, %s, %s, %s", result, errorMessage, requestId, statusCode, latency));
                }
            });
        } catch (LogProducerException e) {
            MLog.d(TAG,"阿里上报日志配置初始化异常:"+e.getMessage());
        }
        mInitSuccess = true;
    }

    @APlugFunc
    public String getUid(){
        MLog.i(TAG,"获取uuid");
        return PhoneUtil.getLtDeviceUUID(BaseFramework.getInstance().getHostContext());
    }

    @APlugFunc
    public void checkAll(OptCallBack back,String checkParams){
        MLog.i(TAG,"阿里云网络检测+日志上报：:"+checkParams);
        if (!mInitSuccess){
            notifyGame("2","阿里网络检测sdk未初始化成功",checkParams,back);
            return;
        }
        // An unparseable or empty parameter string ends the call with status "2" before any work
        // starts.
        Map<String,Object> paramsMap = MapUtil.getInstance().getMapParams(checkParams);
        if (paramsMap == null || paramsMap.isEmpty()) {
            notifyGame("2","解析参数失败",checkParams,back);
            return;
        }
        try {
            // A missing protocol becomes "null" through String.valueOf, which is not "udp", so it
            // falls through to the TCP path.
            String protocolStr = String.valueOf(paramsMap.get("protocol")).trim().toLowerCase(Locale.ROOT);
            String urlStr = String.valueOf(paramsMap.get("url"));
            String logStr = String.valueOf(paramsMap.get("log"));
            //设置扩展参数
            NetworkDiagnosis.getInstance().updateExtensions(new HashMap<String, String>() {{
                put("user_id", PhoneUtil.getAliUid());
                put("uuid", PhoneUtil.getLtDeviceUUID(BaseFramework.getInstance().getHostContext()));
            }});
            // Log upload is queued before the diagnosis switch is checked, so a log is sent even
            // when diagnosis is off, as long as the log switch is on.
            if (!PreCheck.isAnyBlankOrNull(logStr)) {
                reportLog(urlStr,logStr);
            }

            if(!TextUtils.equals(SWITCH_OPEN,mDiagnosisSwitch)){
                notifyGame("30","阿里网络检测工具插件已关闭",checkParams,back);
                return;
            }
            // Returns status "2" if the url value is blank.
            if (PreCheck.isAnyBlankOrNull(urlStr)){
                notifyGame("2","fail:未传入检测的链接",checkParams,back);
                return;
            }
            //解析url
            List<String> hostList = GsonUtils.fromJson(urlStr, List.class);
            if (hostList == null || hostList.isEmpty()) {
                notifyGame("2","检测地址解析失败，解析为空",checkParams,back);
                return;
            }
            // Protocol is compared after trim and lower-casing, so " UDP " also selects the ping
            // path.
            if("udp".equals(protocolStr)){
                udpCheck(hostList);
            }else{
                tcpCheck(hostList);
            }
            // Success is reported right after the probes are queued, not when they finish; probe
            // results only reach the log.
            notifyGame("1","success",checkParams,back);
        } catch (Exception e) {
            e.printStackTrace();
            notifyGame("2","执行checkAll异常",checkParams,back);
        }
    }

    /**
     * Sends one ping per address; each ping result is parsed, and isNeedMtrPing decides whether to
     * follow up with an MTR to the reported host_ip.
     */
    private void udpCheck(List<String> hostList) {
        for (String urlStr: hostList) {
            aliPing(urlStr, new SingleCall<String>() {
                @Override
                public void call(String value) {
                    try {
                        // The response content is JSON; keys "host_ip", "loss", "count" and "avg"
                        // are read from it.
                        Map<String,Object> pingResultMap = GsonUtils.fromJson(value, Map.class);
                        //判断是否需要发送mtring
                        if (pingResultMap != null && pingResultMap.size()>0) {
                            String hostIP = String.valueOf(pingResultMap.get("host_ip"));
                            if(isNeedMtrPing(pingResultMap)){
                                aliMtr(urlStr,hostIP);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        MLog.d(TAG," aliPing异常"+e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Like udpCheck but with a TCP ping, and it also queues an HTTP probe for each address that
     * isNeedHttpCheck accepts.
     */
    private void tcpCheck(List<String> hostList) {
        for (String urlStr: hostList) {
            aliTcpPing(urlStr, new SingleCall<String>() {
                @Override
                public void call(String value) {
                    try {
                        Map<String,Object> tcpPingResultMap = GsonUtils.fromJson(value, Map.class);
                        //判断是否需要发送mtring
                        if (tcpPingResultMap != null && tcpPingResultMap.size()>0) {
                            String hostIP = String.valueOf(tcpPingResultMap.get("host_ip"));
                            if(isNeedMtrPing(tcpPingResultMap)){
                                aliMtr(urlStr,hostIP);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        MLog.d(TAG," aliTcpPing异常"+e.getMessage());
                    }
                }
            });
            // getUri gives every scheme-less address an http scheme, so this is true for every
            // address that parses as a URI.
            if(isNeedHttpCheck(urlStr)){
                aliHttpCheck(urlStr);
            }
        }
    }
    /**
     * udpping
     *
     * @param url
     */
    private void aliPing(String url,SingleCall<String> aliPing) {
        // Without an executor, for example if init never ran, the probe is dropped with only a log
        // line.
        if(mExecutorService == null){
            MLog.d(TAG,"mExecutorService 为null aliPing 不执行");
            return;
        }
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                if (PreCheck.isAnyBlankOrNull(url)) {
                    MLog.d(TAG, String.format("AliSeaNetwork | aliPing 传入检测的url为空{%s}", url));
                    return;
                }
                try {
                    // Only the host part is probed; the path and port of the address are discarded
                    // for a ping.
                    URI uri = getUri(url.trim());
                    if (uri == null) {
                        MLog.d(TAG, "AliSeaNetwork | aliPing 获取uri为空");
                        return;
                    }
                    String host = uri.getHost();
                    //参数
                    INetworkDiagnosis.PingRequest request = new INetworkDiagnosis.PingRequest();
                    request.domain = host;
                    // The SDK reports asynchronously; a null response is dropped, so the follow-up
                    // callback never runs for it.
                    NetworkDiagnosis.getInstance().ping(
                            request,
                            response -> {
                                if (response != null ) {
                                    aliPing.call(response.content);
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                    MLog.d(TAG,"aliPing探测异常"+e.getMessage());
                }
            }
        });

    }

    /**
     * TcpPing
     *
     * @param url
     */
    private void aliTcpPing(String url,SingleCall<String> aliTcpPing) {
        if(mExecutorService == null){
            MLog.d(TAG,"mExecutorService 为null aliTcpPing 不执行");
            return;
        }
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                if (PreCheck.isAnyBlankOrNull(url)) {
                    MLog.d(TAG, "AliSeaNetwork | aliTcpPing 传入检测的url为空");
                    return;
                }
                try {
                    URI uri = getUri(url);
                    if (uri == null) {
                        MLog.d(TAG, "AliSeaNetwork | aliTcpPing 获取uri为空");
                        return;
                    }
                    String host = uri.getHost();
                    int port = uri.getPort();
                    if (port == -1) {
                        port = url.contains("https://") || url.contains("wss://") ? 443 : 80;
                    }
                    //参数
                    INetworkDiagnosis.TcpPingRequest request = new INetworkDiagnosis.TcpPingRequest();
                    request.domain = host;
                    request.port = port;
                    NetworkDiagnosis.getInstance().tcpPing(
                            request,
                            response -> {
                                if (response != null ) {
                                    aliTcpPing.call(response.content);
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                    MLog.d(TAG,"aliTcpPing探测异常"+e.getMessage());
                }
            }
        });

    }

    /**
     * Mtr
     *
     * @param url
     */
    private void aliMtr(String url,String host_ip) {
        if(mExecutorService == null){
            MLog.d(TAG,"mExecutorService 为null aliMtr 不执行");
            return;
        }
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // host_ip comes from the ping result and may be blank or "null" text when the key
                // was missing.
                if (PreCheck.isAnyBlankOrNull(host_ip)) {
                    MLog.d(TAG, "AliSeaNetwork | aliMtr 传入检测的host_ip为空");
                    return;
                }
                try {
                    //参数
                    INetworkDiagnosis.MtrRequest request = new INetworkDiagnosis.MtrRequest();
                    // MTR targets the resolved IP, not the original address, so it traces the
                    // route to the server the ping actually reached.
                    request.domain = host_ip;
                    NetworkDiagnosis.getInstance().mtr(
                            request,
                            response -> {
                                String result = "";
                                if (response != null ) {
                                    result = response.content;
                                }
                                MLog.d(TAG, String.format("AliSeaNetwork | aliMtr url{%s} , host_ip{%s} , mtr 探测结果: %s", url,host_ip,result));
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                    MLog.d(TAG,"aliMtr探测异常"+e.getMessage());
                }
            }
        });

    }

    /**
     * aliHttpCheck
     *
     * @param url
     */
    private void aliHttpCheck(String url) {
        if(mExecutorService == null){
            MLog.d(TAG,"mExecutorService 为null aliHttpCheck 不执行");
            return;
        }
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                if (PreCheck.isAnyBlankOrNull(url)) {
                    MLog.d(TAG, "aliHttpCheck 传入检测的url为空");
                    return;
                }
                try {
                    //参数
                    INetworkDiagnosis.HttpRequest request = new INetworkDiagnosis.HttpRequest();
                    // The full address string is passed, not just the host, so the HTTP probe
                    // keeps its scheme, port and path.
                    request.domain = url;
                    NetworkDiagnosis.getInstance().http(
                            request,
                            response -> {
                                String result = "";
                                if (response != null ) {
                                    result = response.content;
                                }
                                MLog.d(TAG, String.format("AliSeaNetwork | http 探测结果: %s",result));
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                    MLog.d(TAG,"aliHttpCheck探测异常"+e.getMessage());
                }
            }
        });

    }
    /**
     * 获取uri
     * @param urlStr
     * @return
     */
    private URI getUri(String urlStr) {
        // Returns null for null or empty input; callers treat null as "skip this address".
        if (TextUtils.isEmpty(urlStr)) {
            return null;
        }
        urlStr = urlStr.trim();
        String httpStr = "http://";
        String httpsStr = "https://";
        String wsStr = "ws://";
        String wssStr = "wss://";
        if (urlStr.startsWith(httpStr) || urlStr.startsWith(httpsStr) || urlStr.startsWith(wsStr)
            || urlStr.startsWith(wssStr))
        {

        } else {
            //拼接http
            urlStr = httpStr + urlStr.trim();
        }
        urlStr = urlStr.trim();
        // URI.create throws IllegalArgumentException on malformed input; each caller catches it in
        // its own try block.
        return URI.create(urlStr);
    }

    @Override
    public void initOnApplication(Application context) {

    }

    /**
     * Builds {"status":..,"message":..,"data":{"param":..}} and serializes it; a blank message
     * becomes an empty string, and a null callback means nothing is sent.
     */
    private void notifyGame(String statusStr,String messageStr,String paramsStr,OptCallBack optCallBack) {
        Map<String, Object> checkHashMap = new HashMap<>();
        checkHashMap.put("status", statusStr);
        if (PreCheck.isAnyBlankOrNull(messageStr)) {
            checkHashMap.put("message", "");
        } else {
            checkHashMap.put("message", messageStr);
        }
        Map<String, Object> dataMap = new HashMap<>();
        // The raw parameter string is echoed back so the game can match the reply to its request.
        dataMap.put("param", paramsStr);
        checkHashMap.put("data", dataMap);
        if (optCallBack != null) {
            optCallBack.onComplete(GsonUtils.toJson(checkHashMap));
        }
    }

    /**
     * 阿里上报日志
     * @param url
     * @param log
     */
    private void reportLog(String url,String log) {
        // Checked before any work is queued, so a switched-off upload costs nothing.
        if(!TextUtils.equals(SWITCH_OPEN,mLogReportSwitch)){
            MLog.d(TAG,"阿里上报日志开关关闭:"+mLogReportSwitch);
            return;
        }
        // Upload runs off the caller's thread; the ordering against the probes queued afterwards
        // is not fixed.
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    //日志内容字段
                    Log logItem = new Log();
                    logItem.putContent("url", url);
                    logItem.putContent("log", log);
                    logItem.putContent("user_id", PhoneUtil.getAliUid());
                    logItem.putContent("uuid", PhoneUtil.getLtDeviceUUID(BaseFramework.getInstance().getHostContext()));
                    logItem.putContent("time",DateUtil.getTimeFormat(new Date(),"yyyy-MM-dd HH:mm:ss"));
                    logItem.putContent("game",mGame);
                    logItem.putContent("channel",mChannelNo);
                    logItem.putContent("osVer",PhoneUtil.getOsVersion());
                    logItem.putContent("freeDisk",PhoneUtil.getAvailableMemorySize()+"KB");
                    MLog.d("阿里上报日志参数："+logItem.getContent().toString());
                    //发送日志
                    LogProducerResult result = mLogClient.addLog(logItem,1);
                    MLog.d(TAG,"阿里上报日志结果："+result);
                } catch (Exception e) {
                    e.printStackTrace();
                    MLog.d("阿里上报日志异常:"+e.getMessage());
                }
            }
        });


    }

    /**
     * 判断是否需要http检测
     * @param url
     * @return
     */
    private boolean isNeedHttpCheck(String url) {
        try {
            URI uri = getUri(url);
            if (uri == null) {
                MLog.d(TAG,"AliSeaNetwork | isNeedHttpCheck 获取uri为空");
                return false;
            }
            // A missing scheme yields false; a URI that fails to parse lands in the catch and also
            // yields false.
            String scheme = uri.getScheme();
            if (PreCheck.isAnyBlankOrNull(scheme)) {
                return false;
            }
            // Accepts http, https, ws and wss, since each begins with "http" or "ws".
            return scheme.startsWith("http") || scheme.startsWith("ws");
        } catch (Exception e) {
            e.printStackTrace();
            MLog.i(TAG,"判断是否需要http检测异常"+e.getMessage());
        }
        return false;
    }

    /**
     * 是否需要mtr检测
     * @param resultMap
     * @return true 执行
     */
    private boolean isNeedMtrPing(Map<String,Object> resultMap) {
        // Values start at 0, so a missing or unparsed "count" stays 0 and count < 10 alone
        // triggers MTR.
        double loss = 0;
        double count = 0;
        double avg = 0;
        try {
            // String.valueOf turns a missing key into the text "null" rather than null.
            String lossStr = String.valueOf(resultMap.get("loss"));

            if (!PreCheck.isAnyBlankOrNull(lossStr)) {
                loss = Double.parseDouble(lossStr);
            }

            String countStr = String.valueOf(resultMap.get("count"));
            if (!PreCheck.isAnyBlankOrNull(countStr)) {
                count = Double.parseDouble(countStr);
            }

            String avgStr = String.valueOf(resultMap.get("avg"));
            if (!PreCheck.isAnyBlankOrNull(avgStr)) {
                avg = Double.parseDouble(avgStr);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            MLog.i(TAG,"判断是否需要Mtr检测异常"+e.getMessage());
        }
        MLog.d(TAG, String.format("AliSeaNetwork | isNeedMtrPing loss={%s} , count={%s} , avg={%s}", loss, count, avg));
        // Any packet loss, fewer than 10 probes or an average above 600 triggers MTR; for example
        // loss 0, count 10, avg 120 gives false, while avg 650 gives true.
        return loss > 0 || count < 10 || avg > 600;
    }
}
