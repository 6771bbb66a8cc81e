/*
 * Holds process-wide SDK state and derives feature switches and fallback values from the remote
 * config. Setter and getter pairs carry login, init-time, language and device data between other
 * SDK steps. Each config reader fetches the config from ConfigService on every call, so it sees
 * whatever config is loaded at that moment. Each reader also catches any exception and returns a
 * fixed default instead of throwing. Customer service and the SDK intercept switch default to on,
 * game control of interception defaults to off, and the URL readers fall back to built-in
 * addresses.
 */
package com.melleria.sdk.global;

import com.melleria.base.ConfigService;
import com.melleria.base.IConfig;
import com.melleria.base.entity.CustomerServiceConfig;
import com.melleria.base.entity.MainlandInterceptConfig;
import com.melleria.base.utils.PreCheck;
import com.melleria.sdk.bean.DeviceInfoBean;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.framework.plug.PlugRouter;
import com.melleria.sdk.log.MLog;

/**
 * SDK 配置管理类
 * <p>
 * <b>警告：非专业人员请勿编辑本类内容；</b>
 *
 */
public class SdkConfigManager {


	private static class SdkConfigManagerHolder {
		private static SdkConfigManager sInstance;
	}
	/**
	 * 单例构造方法
	 *
	 * @return SdkConfigManager
	 */
	public static synchronized SdkConfigManager getInstance() {
		// The instance is created on the first call here, and every later call returns that same
		// object.
		if (SdkConfigManagerHolder.sInstance==null){
			SdkConfigManagerHolder.sInstance = new SdkConfigManager();
		}
		return SdkConfigManagerHolder.sInstance;
	}

	/**
	 * Because this field is static, setLoginUserBean and getLoginUserBean share one value at class
	 * level rather than per instance.
	 */
	private static UserBean mUserBean;

	private DeviceInfoBean mDeviceInfoBean;

	/**
	 * Stays 0 until setInitTime is called, so callers can read 0 as "not yet recorded".
	 */
	private long mInitTimeL = 0;
	/**
	 * 是否是识别过自动登录的，识别过的，不在重复执行
	 */
	private String mLoginIsAuto = "";

	/**
	 * 登陆渠道类型
	 */
	private String mLoginChannelType;

	/**
	 * Null until setInitLanguageCode is called.
	 */
	private String mInitLanguageCode;

	/**
	 * 通过切换SoloAccount登陆的
	 */
	private String mSwitchFromSolo = "";

	/**
	 * 获取是否开启客服
	 * @return boolean
	 */
	public boolean isSupportCustomerService(){
		try {
			CustomerServiceConfig customerServiceConfig = ConfigService.getService().getConfigInfo().getCustomerServiceConfig();
			// Starting from "1" means a missing config object or a blank open switch counts as
			// enabled; only a non-blank value other than "1", such as "0", disables customer
			// service.
			String serviceSw = "1";
			if (customerServiceConfig != null  && !PreCheck.isAnyBlankOrNull(customerServiceConfig.getOpenSwitch())) {
				serviceSw = customerServiceConfig.getOpenSwitch();
			}
			return "1".equals(serviceSw);
		}catch (Exception e){
			MLog.e(e);
		}
		// Reached only when the config lookup threw, for example because getConfigInfo returned
		// null and the chained call failed; the result then matches the unconfigured case.
		return true;
	}

	/**
	 * 获取客服邮箱
	 * @return String
	 */
	public String getHelperEmail(){
		//取公司化配置客服邮箱
		String defHelperMail = (String) PlugRouter.getRouter().executeSDKFuncSync("CompanyentityPlugin", "getDefaultHelperEmail");
		// The default address is fetched before this try, so an exception from the plugin call
		// reaches the caller instead of being logged here.
		try {
			CustomerServiceConfig customerServiceConfig = ConfigService.getService().getConfigInfo().getCustomerServiceConfig();
			String helperEmail;
			//无配置，取默认邮箱
			if (customerServiceConfig == null) {
				helperEmail = defHelperMail;
			}else {
				helperEmail = customerServiceConfig.getEmail();
				// A configured but blank email also falls back to the plugin default.
				if (PreCheck.isAnyBlankOrNull(helperEmail)){
					helperEmail =defHelperMail;
				}
			}
			return helperEmail;
		}catch (Exception e){
			MLog.e(e);
		}
		return defHelperMail;
	}

	/**
	 * 获取大陆检测URL
	 *
	 * 配置地址无效时使用默认地址
	 *
	 * @return String url
	 */
	public String getMainlandCheckUrl(){

		try{
			IConfig configInfo = ConfigService.getService().getConfigInfo();
			if(configInfo!=null){
				final MainlandInterceptConfig mainlandInterceptConfig = configInfo.getMainlandInterceptConfig();
				if(mainlandInterceptConfig !=null){
					final String mainlandInterceptUrl = mainlandInterceptConfig.getUrl();
					if(!PreCheck.isAnyBlankOrNull(mainlandInterceptUrl) && mainlandInterceptUrl.contains("http")){
						return mainlandInterceptUrl;
					}
				}
			}
		}catch (Exception e){
			MLog.e("SdkConfigManager_getMainlandCheckUrl:",e);
		}
			// Built-in fallback, used when the config is missing, the URL is invalid, or reading
			// the config threw.
			return "https://zh.wikipedia.org";


	}

	/**
	 * Applies the same validation as getMainlandCheckUrl, but to the backup URL field and with its
	 * own fallback address.
	 */
	public String getMainlandCheckBackupUrl(){
		try{
			IConfig configInfo = ConfigService.getService().getConfigInfo();
			if(configInfo!=null){
				final MainlandInterceptConfig mainlandInterceptConfig = configInfo.getMainlandInterceptConfig();
				if(mainlandInterceptConfig !=null){
					final String mainlandInterceptUrl = mainlandInterceptConfig.getBackupURL();
					if(!PreCheck.isAnyBlankOrNull(mainlandInterceptUrl) && mainlandInterceptUrl.contains("http")){
						return mainlandInterceptUrl;
					}
				}
			}

		}catch (Exception e){
			MLog.e("SdkConfigManager_getMainlandCheckBackupUrl:",e);
		}

		return "https://www.google.com.hk/";
	}



	public void setLoginUserBean(UserBean userBean) {
		mUserBean = userBean;
	}
	public  UserBean getLoginUserBean() {
		// Never returns null: when no bean is set, an empty UserBean is created and stored, so
		// setLoginUserBean(null) followed by this call yields a fresh empty bean.
		if (mUserBean==null){
			mUserBean = new UserBean();
		}
		return mUserBean;
	}

	/**
	 * 获取sdk初始化时间
	 * @return
	 */
	public long getInitTime() {
		return mInitTimeL;
	}

	/**
	 * 设置sdk初始化时间
	 * @param initTimeL:sdk初始化时间
	 */
	public void setInitTime(long initTimeL) {
		this.mInitTimeL = initTimeL;
	}
	public String getLoginIsAuto() {
		return mLoginIsAuto;
	}
	public void setLoginIsAuto(String loginIsAuto) {
		this.mLoginIsAuto = loginIsAuto;
	}
	public String getLoginChannelType() {
		return mLoginChannelType;
	}

	public void setLoginChannelType(String loginChannelType) {
		this.mLoginChannelType = loginChannelType;
	}

	public String getInitLanguageCode() {
		return mInitLanguageCode;
	}

	public void setInitLanguageCode(String initLanguageCode) {
		this.mInitLanguageCode = initLanguageCode;
	}


	/**
	 * 获取是否是SoloSDk切换过来的
	 * @return
	 */
	public String getSwitchFromSolo() {
		return mSwitchFromSolo;
	}

	/**
	 * 设置是否是SoloSDk切换过来的
	 * @param switchFromSolo:是否由SoloSDk切换
	 */
	public void setSwitchFromSolo(String switchFromSolo) {
		this.mSwitchFromSolo = switchFromSolo;
	}
	//本次初始化是否显示隐私政策,初始化流程中使用，不返回游戏端，不做其他判断依据
	private boolean mIsShowSeaPolicy = false;
	public boolean isThisTimeShowSeaPolicy() {
		return mIsShowSeaPolicy;
	}

	public void setThisTimeShowSeaPolicy(boolean showSeaPolicy) {
		this.mIsShowSeaPolicy = showSeaPolicy;
	}


	public void setDeviceInfoBean(DeviceInfoBean deviceInfoBean) {
		this.mDeviceInfoBean = deviceInfoBean;
	}


	/**
	 * Returns null until setDeviceInfoBean has been called.
	 */
	public  DeviceInfoBean getDeviceInfoBean() {
		return mDeviceInfoBean;
	}


	/**
	 * 游戏端是否可以控制大陆拦截（配置的游戏开关为"1"时）
	 * @return boolean
	 */
	public boolean isGameCanControlIntercept() {
		try {
			IConfig configInfo = ConfigService.getService().getConfigInfo();
			MainlandInterceptConfig mainlandConfig = null;
			if(configInfo!=null){
				mainlandConfig =configInfo.getMainlandInterceptConfig();
			}
			String gameControlStatus = "";
			if (mainlandConfig != null) {
				gameControlStatus = mainlandConfig.getGameSwitch();
			}
			// Only an exact "1" enables game control; a missing config or a null switch gives
			// false, because "1".equals(null) is false.
			return "1".equals(gameControlStatus);
		}catch (Exception e){
			MLog.e(e);
		}
		return false;
	}

	/**
	 * sdk端是否可以使用大陆拦截功能
	 * <p>
	 * 注：仅当配置的sdk开关为"0"时关闭，配置为空时默认开启
	 *
	 * @return boolean
	 */

	public boolean isSdkOpenMainlandIntercept(){
		try {
			IConfig configInfo = ConfigService.getService().getConfigInfo();
			MainlandInterceptConfig mainlandConfig = null;
			if(configInfo!=null){
				mainlandConfig = configInfo.getMainlandInterceptConfig();
			}
			String openStatus = "";
			if (mainlandConfig != null) {
				openStatus = mainlandConfig.getSdkSwitch();
			}
			// Any value other than "0", even "false", leaves interception on.
			return !"0".equals(openStatus);
		}catch (Exception e){
			MLog.e(e);
		}
		// An exception also leaves interception enabled.
		return true;

	}


}
