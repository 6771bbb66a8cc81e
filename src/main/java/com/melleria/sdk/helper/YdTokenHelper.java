/*
 * Reports a device risk token for a user, role and business type, limited by a local record to one
 * successful report per calendar day. isReportYdToken reads a preference keyed by user id, role id
 * and business type, whose value is the compact date of the last successful report.
 * doYdTokenReport never checks that date itself, so callers are expected to ask isReportYdToken
 * first. doYdTokenReport builds a parameter map, AES-encrypts its JSON and posts it. It writes
 * today's date under the same key only when the server replies with status 0. Screen resolution
 * and the encrypted MAC are computed on the first report and cached in the instance.
 */
package com.melleria.sdk.helper;

import com.melleria.base.ConfigService;
import com.melleria.base.utils.AesUtil;
import com.melleria.base.utils.DateUtil;
import com.melleria.base.utils.MD5Util;
import com.melleria.base.utils.PreCheck;
import com.melleria.base.utils.SPUtils;
import com.melleria.sdk.base.account.UserManager;
import com.melleria.sdk.bean.DeviceInfoBean;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.framework.BaseFramework;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.global.SdkConfigManager;
import com.melleria.sdk.http.HttpUtils;
import com.melleria.sdk.http.callback.StringCallback;
import com.melleria.sdk.log.MLog;
import com.melleria.sdk.utils.PhoneUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YdTokenHelper {


    /**
     * Used for both the read and connect timeouts, in milliseconds.
     */
    private final int REQUEST_TIME_OUT = 5 * 1000;
    private static final String TAG = "YidunRiskPlugin";


    private String mYdDeviceToken;
    private String mScreenDpi;
    private String mMac;

    /**
     * 风控业务
     */
    public static final String RISK_BUSINESS_TYPE = "1";
    /**
     * 设备数据业务
     */
    public static final String DEVICE_BUSINESS_TYPE = "2";


    /**
     * The public constructor allows instances besides the singleton, and each one keeps its own
     * cached resolution, MAC and device token.
     */
    public YdTokenHelper (){

    }
    public static YdTokenHelper getInstance(){
        return YdTokenHelperHolder.INSTANCE;
    }

    private static class YdTokenHelperHolder {
        private static final YdTokenHelper INSTANCE = new YdTokenHelper();
    }

    /**
     * 当前用户是否上报了易盾信息，且是最近一天
     * @param roleId 角色id
     * @param businessType 业务类型
     * @return true允许上报且当天未上报过 false当天上报过或用户未登录
     */
    public boolean isReportYdToken(String roleId, String businessType){
        boolean isCanReport = false;
        UserBean user = UserManager.getInstance().getLoginUser();
        if (user!=null && !PreCheck.isAnyBlankOrNull(user.getUserId())){
            // This key must match the one written in onSuccess exactly, or the daily limit never
            // takes effect.
            String lastYdTokenDateKey = user.getUserId() + roleId + businessType;
            String lastYdTokenDate = SPUtils.getString(lastYdTokenDateKey,"");
            if (!PreCheck.isAnyBlankOrNull(lastYdTokenDate)){
                MLog.d(TAG,String.format(":该用户%s本地有上报易盾业务类型%s记录：%s",user.getUserId(),businessType,lastYdTokenDate));
                Date nowDate = new Date();
                String nowDateStr = DateUtil.getDateStrCompact(nowDate);
                // Only an exact match with today's compact date blocks the report. Any other
                // stored value, from an earlier day or in another format, allows it.
                if (nowDateStr.equals(lastYdTokenDate)){
                    //当天有一次上报记录了拦截请求
                    isCanReport = false;
                    MLog.d(TAG,String.format(":该用户%s当天有上报易盾业务类型%s记录：%s",user.getUserId(),businessType,nowDateStr));
                }else {
                    isCanReport = true;
                }

            }else {
                isCanReport = true;
            }
        }else {
            MLog.d(TAG,"易盾token上报失败，用户未登录");
        }
        return isCanReport;
    }

    /**
     *
     * @param url    //请求url
     * @param token  //易盾token
     * @param roleId //角色id
     * @param businessType 业务类型
     * @param msg    //如果token获取失败，msg参数请传值，token为空
     *
     */
    public void doYdTokenReport(String url,String token,String roleId,String businessType,String msg){
        // This catch covers exceptions thrown while building and enqueueing the request. The
        // network result is handled in the callbacks.
        try{
            if(PreCheck.isAnyBlankOrNull(url)){
                MLog.d(TAG,"易盾token上报失败，上报地址为空");
                return;
            }
            final UserBean user = UserManager.getInstance().getLoginUser();
            if (user==null || PreCheck.isAnyBlankOrNull(user.getUserId())){
                MLog.d(TAG,"易盾token上报失败，用户未登录");
                return;
            }
            // createDate is sent as a field and is also hashed into the sign, so both must use
            // this same string.
            String createDate = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss");

            String game = ConfigService.getService().getGameInfo().getGame();
            String channel = ConfigService.getService().getGameInfo().getChannel();
            String sdkVersion = ConfigService.getService().getGameInfo().getSdkVer();


            // Filled on the first report and reused after that, as long as the value is not blank.
            if (PreCheck.isAnyBlankOrNull(mScreenDpi)){
                mScreenDpi = PhoneUtil.getResolution(BaseFramework.getInstance().getHostContext());
            }
            if (PreCheck.isAnyBlankOrNull(mMac)){
                mMac = AesUtil.aesEncrypt(PhoneUtil.getMac(BaseFramework.getInstance().getHostContext()));
            }
            // The sign is the lowercase 32-character MD5 of AesUtil.G1() output followed by
            // createDate.
            final String sign = MD5Util.md5Encode32(AesUtil.G1() + createDate).toLowerCase();
            DeviceInfoBean deviceInfoBean = SdkConfigManager.getInstance().getDeviceInfoBean();
            String ip  = "";
            // IPv4 is preferred and IPv6 is the fallback when IPv4 is blank. Without device info
            // the ip stays "".
            if (deviceInfoBean!=null){
                ip  = deviceInfoBean.getIpv4();
                if (PreCheck.isAnyBlankOrNull(ip)){
                    ip  = deviceInfoBean.getIpv6();
                }
            }
            Map extendMap = new HashMap();
            extendMap.put("encode","1");
            extendMap.put("mac",mMac);

            extendMap.put("sdkVersion",sdkVersion);
            extendMap.put("screenDpi",mScreenDpi);
            extendMap.put("bType",businessType);

            Map params = new HashMap();
            params.put("gameCode",game);
            params.put("channel",channel);
            // The channel is joined directly to the user id, so channel "ch1" and user "42" give
            // "ch142".
            params.put("accountName",channel + user.getUserId());


            //时间
            params.put("createDate",createDate);
            params.put("username",user.getUsername());
            // When the token fetch failed, an empty token is sent and msg goes into extend
            // instead. msg is ignored when a token is present.
            if (PreCheck.isAnyBlankOrNull(token)){
                params.put("token","");
                extendMap.put("msg",msg);
            }else {
                params.put("token",AesUtil.transStr(token));
            }
            params.put("sign",sign);
            //设备类型
            params.put("os","1");
            params.put("ip",ip);
            // extend is nested as a JSON string, not as an object.
            params.put("extend", GsonUtils.toJson(extendMap));


            MLog.d(TAG,"易盾token 上报请求url》"+url);
            MLog.d(TAG,"易盾token 上报请求参数》"+params);
            // The whole map is serialized and then encrypted, so the posted body is ciphertext
            // rather than readable JSON.
            String requestParams = AesUtil.encrypt(GsonUtils.toJson(params));
            MLog.d(TAG,"易盾token 上报请求参数aes 加密后》"+requestParams);

            HttpUtils.postJson().url(url)
                    .readTimeOut(REQUEST_TIME_OUT)
                    .connectTimeOut(REQUEST_TIME_OUT)
                    .json(requestParams).enqueue(new StringCallback() {
                @Override
                protected void onSuccess(String response) {
                    MLog.d(TAG,String.format("业务%s易盾token上报返回数据>%s",businessType,response));
                    try {
                        if (!PreCheck.isAnyBlankOrNull(response)){
                            JSONObject jsonObject = new JSONObject(response);
                            // getInt throws JSONException when status is missing or not numeric,
                            // which the catch below logs. Any status other than 0 writes no
                            // record, so a later call on the same day can report again.
                            if (jsonObject.getInt("status")==0){
                                //status	Integer	0：成功，非0：失败
                                //上报成功 本地记录日期
                                String createDate = DateUtil.getDateStrCompact(new Date());
                                // user, roleId and businessType are captured from the enclosing
                                // call.
                                SPUtils.put(user.getUserId() + roleId + businessType,createDate);
                            }
                        }
                    } catch (JSONException e) {
                        MLog.e(TAG,String.format("业务%s易盾token请求结果解析异常>%s",businessType,e.getMessage()));
                    }

                }

                @Override
                protected void onFail(int errorCode, Throwable error) {
                    MLog.e(TAG,String.format("业务%s易盾token请求失败>%s",businessType,error.getMessage()));
                }
            });
        }catch (Exception e){
            MLog.e(TAG,String.format("业务%s 上报token请求异常>%s",businessType,e.getMessage()));
        }
    }

    /**
     * Only stored and returned here. doYdTokenReport takes its token as an argument and does not
     * read this field.
     */
    public String getYdDeviceToken() {
        return mYdDeviceToken;
    }

    public void setYdDeviceToken(String ydDeviceToken) {
        this.mYdDeviceToken = ydDeviceToken;
    }

}
