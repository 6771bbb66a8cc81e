/*
 * Finds the device's public IPv4 and IPv6 addresses by asking a detector service that echoes the
 * caller's address back as JSON with an "ip" field. A lazily created singleton reads the detector
 * URLs and per-family on/off switches once, then each request resolves the detector host itself,
 * filters the addresses by family and calls the service on each one in turn until an address comes
 * back. Each lookup runs on its own thread, falls back once to the backup URL, caches the result
 * in a field and reports it to at most one waiting callback per family. HTTPS calls made by IP
 * keep the original host name for the Host header, SNI and certificate checks.
 */
package com.melleria.sdk.utils;

import android.net.SSLCertificateSocketFactory;
import android.text.TextUtils;
import android.util.Log;

import com.melleria.base.ConfigService;
import com.melleria.base.entity.IpDetectorConfig;
import com.melleria.base.utils.PreCheck;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.plug.PlugRouter;
import com.melleria.sdk.http.util.ObjectUtils;
import com.melleria.sdk.log.MLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoHelper {

    /**
     * Used as both connect and read timeout, so one attempt can wait up to about 10 seconds before
     * its connection is given up.
     */
    private static final int TIMEOUT = 5 * 1000;
    /**
     * Only the exact string "0" turns a lookup off; any other value, including the default "1",
     * leaves it on.
     */
    private final String SWITCH_CLOSE ="0";

    private String mIpDetectorUrl;
    private String mIpDetectorBackupUrl;

    /**
     * One slot per family: a second async call before the first finishes replaces the earlier
     * callback. The slot is never cleared, so later request cycles such as initDeviceIp call it
     * again.
     */
    private OptCallBack mIpv4CallBack;
    private OptCallBack mIpv6CallBack;

    private String mIPv4Switch;
    private String mIPv6Switch;
    private String mGame;


    public DeviceInfoHelper() {
        tag = getClass().getSimpleName();
        mIPv4Switch = "1";
        mIPv6Switch = "1";
        mIpv6 = "";
        mIpv4 = "";
        // Plugin-supplied URLs are the defaults; the config block below overrides each value only
        // when its config value is non-blank.
        mIpDetectorUrl = (String) PlugRouter.getRouter().executeSDKFuncSync("CompanyentityPlugin", "getIpResolverUrl");
        mIpDetectorBackupUrl = (String) PlugRouter.getRouter().executeSDKFuncSync("CompanyentityPlugin", "getIpResolverBackupUrl");
        mGame = ConfigService.getService().getGameInfo().getGame();
        IpDetectorConfig config = ConfigService.getService().getConfigInfo().getIpDetectorConfig();
        if(config!=null){
            String IPv4Switch = config.getIPv4Switch();
            String IPv6Switch = config.getIPv6Switch();
            String url = config.getUrl();
            String backupUrl = config.getBackupUrl();
            if(!PreCheck.isAnyBlankOrNull(IPv4Switch)){
                mIPv4Switch = IPv4Switch;
            }
            if(!PreCheck.isAnyBlankOrNull(IPv6Switch)){
                mIPv6Switch = IPv6Switch;
            }
            if(!PreCheck.isAnyBlankOrNull(url)){
                mIpDetectorUrl = url;
            }
            if(!PreCheck.isAnyBlankOrNull(backupUrl)){
                mIpDetectorBackupUrl = backupUrl;
            }
        }
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and JVM class initialisation
     * makes that construction happen once even across threads.
     */
    private static class DeviceIpHolder {
        private static final DeviceInfoHelper INSTANCE = new DeviceInfoHelper();
    }

    public static DeviceInfoHelper getInstance() {
        return DeviceIpHolder.INSTANCE;
    }

    /**
     * Both stay "" until a lookup succeeds; they are written from the request threads and read by
     * the getters and async methods.
     */
    private String mIpv6;
    private String mIpv4;

    private final String tag;

    // 调后台接口获取 IPv4 和 IPv6 地址
    public void initDeviceIp() {
        // Both lookups start on background threads and return at once; results land in mIpv4/mIpv6
        // and in any callback already registered.
        requestDeviceIPv4(mIpDetectorUrl, true);
        requestDeviceIPv6(mIpDetectorUrl, true);
    }

    public void getDeviceIpv4Asyn(OptCallBack callBack) {
        // A cached address is delivered on the caller's thread; otherwise the callback later fires
        // on a request thread.
        if (!TextUtils.isEmpty(mIpv4)) {
            callBack.onComplete(mIpv4);
        }else {
            mIpv4CallBack = callBack;
            requestDeviceIPv4(mIpDetectorUrl, true);
        }
    }

    public void getDeviceIPv6Asyn(OptCallBack callBack) {
        if (!TextUtils.isEmpty(mIpv6)) {
            callBack.onComplete(mIpv6);
        }else {
            mIpv6CallBack = callBack;
            requestDeviceIPv6(mIpDetectorUrl, true);
        }
    }

    /**
     * 获取设备的ipv6地址（异步）
     */
    public void requestDeviceIPv6(String ipv6Url, boolean isUseBackup) {
        // Flow: check switch, take host from URL, resolve it, try each IPv6 address, then fall
        // back to the backup URL if nothing was found.
        MLog.d(tag, String.format("获取ipv6时url>%s>>>isUseBackUp>%s", ipv6Url,isUseBackup));
        // A disabled switch answers mIpv6CallBack with the address as it stands.
        if(TextUtils.equals(SWITCH_CLOSE,mIPv6Switch)){
            MLog.d("不开启ipv6获取");
            if (mIpv6CallBack != null) {
                mIpv6CallBack.onComplete(getIpv6());
            }
            return;
        }
        String domain = getDomain(ipv6Url);
        // isUseBackup is passed as false on the retry, so fallback happens at most once; when the
        // backup host is also blank, the callback gets the address as it stands.
        if(PreCheck.isAnyBlankOrNull(domain)){
            if(isUseBackup){
                MLog.d(tag, "获取ipv6时domain为空用备用域名尝试");
                requestDeviceIPv6(mIpDetectorBackupUrl, false);
            }else if(mIpv6CallBack != null){
                mIpv6CallBack.onComplete(getIpv6());
            }
            return;
        }
        // The game name is appended without encoding, and the URL is assumed to have no query
        // string of its own.
        String requestUrl = ipv6Url+"?project="+mGame;
        new Thread(() -> {
            try {
                // 获取ipv6列表发起请求
                List<String> ipv6List = new ArrayList<>();
                MLog.d(tag, "获取ipv6时domain解析:" + domain);
                // Throws UnknownHostException when the name does not resolve; that is caught below
                // and still reaches the finally fallback.
                InetAddress[] addresses = InetAddress.getAllByName(domain);
                // 筛选 IPv6 地址
                if(addresses != null && addresses.length > 0){
                    for (InetAddress address : addresses) {
                        if (address instanceof Inet6Address) {
                            ipv6List.add(address.getHostAddress());
                        }
                    }
                }
                MLog.i(tag, "ipv6List>" + ipv6List);
                for(int i=0;i<ipv6List.size();i++){
                    String httpResult = httpUrlIpRequest(requestUrl,domain, "[" + ipv6List.get(i) +"]");
                    MLog.i(tag, "获取ipv6接口返回：第" + i + "次" + httpResult);
                    try {
                        JSONObject jsonObject = new JSONObject(httpResult);
                        // optString yields "" when "ip" is missing, so mIpv6 is reset on every
                        // attempt and the loop moves on to the next address.
                        mIpv6 = jsonObject.optString("ip");
                    }catch (JSONException e){
                        MLog.i(tag, "解析获取ipv6返回数据异常" + e.getMessage());
                    }
                    if (!PreCheck.isAnyBlankOrNull(mIpv6)) {
                        break;
                    }
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
                MLog.i(tag, "解析ipv6 ip异常" + e.getMessage());
            } finally {
                // Runs after success or failure: an empty result with backup still allowed
                // restarts on the backup URL (whose thread will report); otherwise the result,
                // possibly "", goes to the callback.
                if(PreCheck.isAnyBlankOrNull(mIpv6) && isUseBackup){
                    requestDeviceIPv6(mIpDetectorBackupUrl, false);
                }else if(mIpv6CallBack != null){
                    mIpv6CallBack.onComplete(getIpv6());
                }
            }
        }).start();
    }

    /**
     * 获取设备的ipv4地址（异步）
     */
    public void requestDeviceIPv4(String ipv4Url, boolean isUseBackup) {
        // Same flow as requestDeviceIPv6, but with IPv4 filtering and unbracketed literals.
        MLog.d(tag, String.format("获取ipv4时url>%s>>>isUseBackUp>%s", ipv4Url,isUseBackup));
        if(TextUtils.equals(SWITCH_CLOSE,mIPv4Switch)){
            MLog.d("不开启ipv4获取");
            if (mIpv4CallBack != null) {
                mIpv4CallBack.onComplete(getIpv4());
            }
            return;
        }
        String domain = getDomain(ipv4Url);
        if(PreCheck.isAnyBlankOrNull(domain)){
            if(isUseBackup){
                MLog.d(tag, "获取ipv4时domain为空用备用域名尝试");
                requestDeviceIPv4(mIpDetectorBackupUrl, false);
            }else if(mIpv4CallBack != null){
                mIpv4CallBack.onComplete(getIpv4());
            }
            return;
        }
        String requestUrl = ipv4Url+"?project="+mGame;
        new Thread(() -> {
            try {
                // 获取ipv4列表发起请求
                List<String> ipv4List = new ArrayList<>();
                InetAddress[] addresses = InetAddress.getAllByName(domain);
                if(addresses != null && addresses.length > 0){
                    for (InetAddress address : addresses) {
                        if (address instanceof Inet4Address) {
                            ipv4List.add(address.getHostAddress());
                        }
                    }
                }
                MLog.i(tag, "ipv4List>" + ipv4List);
                for(int i=0;i<ipv4List.size();i++){
                    String httpResult = httpUrlIpRequest(requestUrl,domain, ipv4List.get(i));
                    MLog.i(tag, "获取ipv4接口返回：第" + i + "次" + httpResult);
                    try {
                        JSONObject jsonObject = new JSONObject(httpResult);
                        mIpv4 = jsonObject.optString("ip");
                    }catch (JSONException e){
                        MLog.i(tag, "解析获取ipv4返回数据异常" + e.getMessage());
                    }
                    if (!PreCheck.isAnyBlankOrNull(mIpv4)) {
                        break;
                    }
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
                MLog.i(tag, "解析ipv4 ip异常:" + e.getMessage());
            } finally {
                // Same single fallback rule as IPv6; only the final attempt calls mIpv4CallBack.
                if(PreCheck.isAnyBlankOrNull(mIpv4) && isUseBackup){
                    requestDeviceIPv4(mIpDetectorBackupUrl, false);
                }else if(mIpv4CallBack != null){
                    mIpv4CallBack.onComplete(getIpv4());
                }
            }
        }).start();
    }

    /**
     * Returns "" for a malformed URL, which the callers treat as a blank domain and send to the
     * backup URL.
     */
    public String getDomain( String detectorUrl){
        String domain = "";
        try {
            URL url = new URL(detectorUrl);
            domain = url.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            MLog.d("获取Ipv4/Ipv6 url获得的Domin异常：传入url" + detectorUrl + "》异常信息" +e.getMessage());
        }
        return domain;
    }


    /**
     * 获取ipv6地址
     */
    public String getIpv6() {
        return mIpv6;
    }

    /**
     * 获取ipv4地址
     */
    public String getIpv4() {
        return mIpv4;
    }

    /**
     * Socket factory for HTTPS requests sent to a literal IP: it opens TLS to that IP but presents
     * and verifies the host named in the connection's Host header. Only the layered createSocket
     * overload does any work.
     */
    public class HttpDnsTLSSniSocketFactory extends SSLSocketFactory {
        private final String TAG = HttpDnsTLSSniSocketFactory.class.getSimpleName();

        HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

        private HttpsURLConnection conn = null;

        public HttpDnsTLSSniSocketFactory(HttpsURLConnection conn) {
            this.conn = conn;
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return new String[0];
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return new String[0];
        }

        @Override
        public Socket createSocket(Socket plainSocket, String host, int port, boolean autoClose) throws IOException {
            // The Host header set by httpUrlIpRequest carries the real domain; without it the host
            // passed in, the IP literal, is used.
            String peerHost = this.conn.getRequestProperty("Host");
            if (peerHost == null) {
                peerHost = host;
            }
            MLog.i(TAG, "customized createSocket. host: " + peerHost);
            // The peer address is read before the plain socket may be closed, since a new TLS
            // socket is opened to the same address and port.
            InetAddress address = plainSocket.getInetAddress();
            if (autoClose) {
                plainSocket.close();
            }
            // Create an instance of the default SSLCertificateSocketFactory,
            //  set the SNI host name,
            // force a handshake, and verify that the negotiated server certificate
            // matches the host name.
            //  提交https证书HostName也为原HostName
            // The handshake and the reads take the connection's timeouts.
            SSLCertificateSocketFactory sslSocketFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(conn.getConnectTimeout());
            SSLSocket sslSocket = (SSLSocket) sslSocketFactory.createSocket(address, port);
            sslSocket.setSoTimeout(conn.getReadTimeout());
            // Enables every protocol the socket supports instead of the default subset.
            sslSocket.setEnabledProtocols(sslSocket.getSupportedProtocols());
            Log.i(TAG, "Setting SNI hostname");
            // Sets SNI to the domain so the server selects the right certificate even though the
            // connection target is an IP.
            sslSocketFactory.setHostname(sslSocket, peerHost);

            // getSession performs the handshake; the certificate is then checked against peerHost
            // rather than the IP, and a mismatch throws.
            SSLSession session = sslSocket.getSession();
            boolean verify = this.hostnameVerifier.verify(peerHost, session);
            if (!verify) {
                throw new SSLPeerUnverifiedException("Cannot verify hostname: " + peerHost);
            }
            MLog.i(TAG, "Established " + session.getProtocol() + " connection with " + session.getPeerHost() + " using " + session.getCipherSuite());
            return sslSocket;
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
            return null;
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
            return null;
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return null;
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            return null;
        }

    }



    /**
     * Sends a GET to requestUrl with its host swapped for resolveIp and returns the trimmed body
     * on HTTP 200. It returns "" on a blank URL, any setup or connection failure, or any other
     * status, which the callers then treat as a JSON parse failure.
     */
    public String httpUrlIpRequest(String requestUrl,String requestHost, String resolveIp) {
        MLog.i(tag, "HttpURLConnection请求地址》" + requestUrl + "|hostname》"+requestHost+"|resolvedIp>" + resolveIp);
        if (PreCheck.isAnyBlankOrNull(requestUrl)) {
            return "";
        }
        String response = "";
        String ipUrl = requestUrl.replace(requestHost, resolveIp);
        MLog.i(tag, "HttpURLConnection替换后请求地址》" + ipUrl);
        // 创建url资源
        URL url = null;
        try {
            url = new URL(ipUrl);
        } catch (MalformedURLException e) {
            MLog.i(tag, "URL 异常" + e.getMessage());
            return "";
        }
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            MLog.i(tag, "创建HttpURLConnection>" + e.getMessage());
            return "";
        }
        try {
            httpURLConnection.setRequestMethod("GET");
        } catch (ProtocolException e) {
            MLog.i(tag, "setRequestMeahod异常>" + e.getMessage());
            return "";
        }
        httpURLConnection.setConnectTimeout(TIMEOUT);
        httpURLConnection.setReadTimeout(TIMEOUT);
        // Redirects are not followed, so a 3xx counts as failure and the next address is tried.
        httpURLConnection.setInstanceFollowRedirects(false);
        // Keeps the virtual host for the server and provides the name that the hostname verifier
        // and SNI factory read back.
        httpURLConnection.setRequestProperty("Host", requestHost);
        if (httpURLConnection instanceof HttpsURLConnection) {
            MLog.e(tag, "HttpURLConnection请求地址ip使用时候》" + resolveIp);
            HttpsURLConnection httpsConn = (HttpsURLConnection) httpURLConnection;
            // The default verifier would compare the certificate with the IP in the URL; this one
            // checks it against the Host header instead.
            httpsConn.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    String host = httpsConn.getRequestProperty("Host");
                    if (null == host) {
                        host = httpsConn.getURL().getHost();
                    }
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
                }
            });
            httpsConn.setSSLSocketFactory(new HttpDnsTLSSniSocketFactory(httpsConn));
        }
        // Stays 0 if the request throws, which falls into the failure branch.
        int responseCode = 0;
        try {
            responseCode = httpURLConnection.getResponseCode();
        } catch (IOException e) {
            MLog.i(tag, "获取Response Code异常: " + e.getMessage());
        }
        MLog.i(tag, "HttpURLConnection Response Code: " + responseCode);
        if (responseCode == HttpURLConnection.HTTP_OK) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "utf-8"));
            } catch (IOException e) {
                MLog.i(tag, "获取Response 文件流异常: " + e.getMessage());
                httpURLConnection.disconnect();
                return "";
            }
            StringBuilder sb = new StringBuilder();
            String line;
            while (true) {
                try {
                    if ((line = br.readLine()) == null) break;
                } catch (IOException e) {
                    MLog.i(tag, "读取Response字符异常: " + e.getMessage());
                    break;
                }
                // Lines are trimmed and joined without separators, so a multi-line JSON body still
                // parses.
                sb.append(line.trim());
            }
            MLog.i(tag, "HttpURLConnection:Response: " + sb);
            response = sb.toString();
            ObjectUtils.closeQuietly(br);
            httpURLConnection.disconnect();
        } else {
            MLog.i(tag, "HttpURLConnection:Request failed: " + responseCode);
            httpURLConnection.disconnect();
            return "";
        }
        return response;
    }

}
