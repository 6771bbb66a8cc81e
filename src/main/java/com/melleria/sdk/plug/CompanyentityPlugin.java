/*
 * Gives plugin callers fixed strings: a corporate name, the default server addresses for config,
 * language, login, payment, ads, logging, account, IP lookup and email or phone binding, plus a
 * support mailbox. Every getter returns a literal except getLanguageUrl, which builds its result
 * from a caller-supplied config address. There is no state, and every lifecycle override is empty,
 * so the getters work whether or not init has run.
 */
package com.melleria.sdk.plug;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.melleria.base.utils.PreCheck;
import com.melleria.sdk.framework.plug.Plug;
import com.melleria.sdk.framework.plug.annotation.APlug;
import com.melleria.sdk.framework.plug.annotation.APlugFunc;

/**
 * 常量信息
 */
@APlug
public class CompanyentityPlugin extends Plug {

    //-----------------------------------版本相关Start-----------------------------------------------
    /**
     * 获取公司名
     */
    @APlugFunc()
    public String getCorporateName() {
        // Returns a fixed literal; the value is the same on every call.
        return "acmegames";
    }

    //-----------------------------------版本相关End-----------------------------------------------

    //-----------------------------------网络请求相关Start-----------------------------------------------

    /**
     * 配置地址用于获取除登录、服务端支付 其它相关配置 如：支付通道、语言包地址。
     */
    @APlugFunc()
    public String getConfigUrl() {
        // Returns the same host that getLanguageUrl falls back to when no config address is
        // supplied.
        return "https://cfgsdkos.acme-sdk.example";
    }

    /**
     * 获取初始化语言接口地址
     *
     * @param configUrl 配置域名
     */
    @APlugFunc()
    public String getLanguageUrl(String configUrl) {
        // The suffix is appended verbatim: "X" becomes "X/language", and "X/" becomes
        // "X//language".
        if (!PreCheck.isAnyBlankOrNull(configUrl)) {
            return configUrl + "/language";
        }
        // A null or blank configUrl falls back to the getConfigUrl host plus "/language".
        return "https://cfgsdkos.acme-sdk.example" + "/language";
    }

    /**
     * 获取虚假玩家请求地址
     */
    @APlugFunc()
    public String getProphetUrl() {
        // Returns a fixed literal that takes no input.
        return "https://prophetoverseas.acmeglobal-net.example";
    }

    /**
     * 获取设备收集协议链接
     */
    @APlugFunc()
    public String getProtocolUrl() {
        // This host is shared with no other getter in the class.
        return "https://game.acmeglobal.example";
    }

    /**
     * 获取数数默认地址
     */
    @APlugFunc()
    public String getShuShuDefaultUrl() {
        // Unlike the other defaults, this literal includes a path, "/sync_data", rather than being
        // a bare host.
        return "https://sdkosshushu.acme-sdk.example/sync_data";
    }

    /**
     * 获取登录正式默认地址
     */
    @APlugFunc
    public String getLoginDefaultUrl() {
        // Returns the same literal as getPayDefaultUrl, so login and payment default to one host.
        return "https://sdkoverseas.acme-sdk.example";
    }

    /**
     * 获取登录默认测试地址
     */
    @APlugFunc
    public String getLoginDefaultTestUrl() {
        // Returns the same literal as getPayDefaultTestUrl, so the login and payment test hosts
        // also match.
        return "https://testsdkoverseasbeta.acme-sdk.example";
    }

    /**
     * 获取充值默认正式域名
     */
    @APlugFunc
    public String getPayDefaultUrl() {
        // This is identical to getLoginDefaultUrl.
        return "https://sdkoverseas.acme-sdk.example";
    }

    /**
     * 获取充值默认测试域名
     */
    @APlugFunc
    public String getPayDefaultTestUrl() {
        // This is identical to getLoginDefaultTestUrl.
        return "https://testsdkoverseasbeta.acme-sdk.example";
    }

    /**
     * 获取飞行域名
     */
    @APlugFunc
    public String getFlyingDefaultUrl() {
        // This is getFlyingDomainUrl's host plus a monetize_data API path.
        return "https://adsapi.acmeglobal.example/api/monetize_data/ironsource_v2";
    }

    /**
     * 管理服务器接口
     */
    @APlugFunc
    public String getFlyingPayPerfDefaultUrl() {
        // This is the same host as getFlyingDomainUrl, plus a pay_optimize path.
        return "https://adsapi.acmeglobal.example/api/pay_optimize/search";
    }

    /**
     * 广告上传域名，开屏/激励/插屏
     */
    @APlugFunc
    public String getFlyingDomainUrl() {
        // This is the bare host that the two previous getters extend with paths.
        return "https://adsapi.acmeglobal.example";
    }

    /**
     * 获取账号注销地址
     */
    @APlugFunc
    public String getDestroyAccountUrl() {
        // This shares its host with the subscribe-email and bind-phone addresses.
        return "https://sdkos.acmeglobal.example/logout/index";
    }

    /**
     * 获取取消注销地址
     */
    @APlugFunc
    public String getCancelDestroyAccountUrl() {
        // This is a separate host from getDestroyAccountUrl's and has no path.
        return "https://loginwebos.acmeglobal.example";
    }

    /**
     * ip帮助地址
     */
    @APlugFunc
    public String getIpHelperosUrl() {
        // Returns a fixed host with no path.
        return "https://iphelperos.acmeglobal.example";
    }

    /**
     * 默认的客服邮箱地址
     */
    @APlugFunc
    public String getDefaultHelperEmail() {
        // Returns a fixed mailbox string, not a URL.
        return "CS@acme-sdk.example";
    }

    /**
     * 请求ip域名地址
     */
    @APlugFunc
    public String getIpResolverUrl() {
        // This has the same "/myip" path as getIpResolverBackupUrl, but on a different host.
        return "https://myip.acmeglobal-net.example/myip";
    }

    /**
     * ip备用域名
     */
    @APlugFunc
    public String getIpResolverBackupUrl() {
        // Only the host differs from getIpResolverUrl; the path is identical.
        return "https://myip.acmeglobal.example/myip";
    }

    /**
     * 宜动token上报地址
     */
    @APlugFunc
    public String getYdTokenReportUrl() {
        // This is getSdkLogosUrl's host plus a device API path.
        return "https://sdklogos.acmeglobal-net.example/api/device/yd_saas";
    }

    /**
     * 配置日志上报域名
     */
    @APlugFunc
    public String getSdkLogosUrl() {
        // This is the bare host that getYdTokenReportUrl extends.
        return "https://sdklogos.acmeglobal-net.example";
    }

    /**
     * 获取订阅邮箱的请求地址
     */
    @APlugFunc
    public String getSubscribeEmailUrl() {
        // This has the same host and userOperation path prefix as getBindPhonelUrl.
        return "https://sdkos.acmeglobal.example/userOperation/bindUserEmailInfo";
    }


    /**
     * 获取绑定手机号的请求地址
     */
    @APlugFunc
    public String getBindPhonelUrl() {
        // Only the last path segment differs from getSubscribeEmailUrl.
        return "https://sdkos.acmeglobal.example/userOperation/bindUserPhoneInfo";
    }

    //-----------------------------------网络请求相关End-----------------------------------------------

    @Override
    public void init(Context context) {

    }

    /**
     * This hook and the lifecycle hooks below do nothing, so the class holds no resources to
     * release.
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
