/*
 * Holds the string names that callers pass to the plugin router. PLUG_ constants name a plugin and
 * AC_ constants name an operation to run on one, as SdkFirstActivity does when it routes its
 * launch events through PLUG_SHUSHU_REPORT. The class has no state and no logic. A plugin name and
 * an operation name are passed separately, so an AC_ value only has meaning when it is paired with
 * a plugin that handles it. Some callers write the same names as literals instead of using these
 * fields.
 */
package com.melleria.overseas;

/**
 * Every field is a public static final String set from a literal, so Java treats it as a
 * compile-time constant and copies the text into each class that uses it; after changing a value,
 * recompile every caller or it keeps the old text. LoginPayFunc.share writes "FacebookPlugin" and
 * "SystemSocialPlugin" as literals equal to PLUG_SHARE_FACEBOOK and PLUG_SHARE_SYSTEM, so a rename
 * here has to be repeated there. The payment plugin names LoginPayFunc hard-codes do not appear in
 * this class at all.
 */
public class MelleRiaOverseasPlug {
	/**
	 * 官网广告
	 */
	public static final String PLUG_OFFICIAL_AD = "OfficialAdPlugin";

	/**
	 * firebase插件
	 */
	public static final String PLUG_FIREBASE = "FirebasePlugin";

	/**
	 * tracking插件
	 */
	public static final  String PLUG_ADJUST = "AdjustPlugin";

	/**
	 * 性能监控插件
	 */
	public static final  String PLUG_ARMS = "ArmsPlugin";

	/**
	 * appsflyer log插件
	 */
	public static final  String PLUG_APPSFLYER = "AppsflyerLogPlugin";

	/**
	 * 飞翔广告log插件
	 */
	public static final  String PLUG_FLYING_AD_LOG = "FlyingAdLogPlugin";

	/**
	 * 阿里新加坡网络库插件
	 */
	public static final  String PLUG_ALI_SEA_NETWORK = "AliseaNetWorkPlugin";

	/**
	 * 推送和设备设备推送token插件
	 */
	public static final String PLUG_FIREBASE_PUSH = "FirebasePushPlugin";

	/**
	 * 分享插件（facebook 分享）
	 */
	public static final String PLUG_SHARE_FACEBOOK = "FacebookPlugin";

	/**
	 * 分享插件（系统分享）
	 */
	public static final String PLUG_SHARE_SYSTEM = "SystemSocialPlugin";

	/**
	 * 获取IP解析
	 */
	public static final String PLUG_IP_ANALYZE = "IPAnalyzePlugin";

	/**
	 * 法务合规插件
	 */
	public static final String PLUG_POLICY = "PolicyPlugin";

	/**
	 * 数数上报
	 */
	public static final String PLUG_SHUSHU_REPORT = "ShushuReportPlugin";

	/**
	 * 商店插件
	 */
	public static final String PLUG_STORE = "StorePlugin";

	/**
	 * 设备接入插件
	 */
	public static final String PLUG_DEVICE_ACCESS = "DeviceAccessPlugin";

	/**
	 * 客服插件
	 */
	public static final String PLUG_CS = "CSPlugin";

	/**
	 * 社区插件
	 */
 	public static final String PLUG_COMMUNITY = "CommunityPlugin";

	/**
	 * 语音转文本服务插件
	 */
	public static final String PLUG_TRANSLATION = "CloudTranslationPlugin";

	/**
	 * 本地化插件
	 */
	public static final String PLUG_LOCALIZATION = "LocalizationPlugin";

	/**
	 * 音频插件
	 */
	public static final String PLUG_AUDIO  = "AudioPlugin";

	/**
	 * 设置RT服务回调监听
	 */
	public static final String AC_CS_PLUG_SERVER_PUSH_MSG_LISTENER = "setServerPushMsgListener";

	/**
	 * 获取归因信息
	 */
	public static final String AC_GET_ATTRIBUTION = "getAttribution";
	/**
	 * 游戏上报数据的方法（数数或者adjust）
	 */
	public static final String AC_GAME_REPORT = "gameReport";

	/**
	 * 游戏上报数据基础信息方法
	 */
	public static final String AC_GET_REPORT_BASEINFO = "getReportBaseInfo";
	/**
	 * 通知监听设置
	 */
	public static final String AC_SET_CALLBACK= "setCallback";


	/**
	 * 处理iron source广告
	 */
	public static final String AC_HANDLE_IRONSOURCE = "handleIronsource";

	/**
	 * 游戏设置自定义事件接口
	 */
	public static final String AC_SET_CUSTOM_EVENT= "setCustomEvent";

	/**
	 * 获取谷歌推送token
	 */
	public static final String AC_GET_FIREBASE_TOKEN= "getFirebaseToken";

	/**
	 * 拉起应用内评论评分
	 */
	public static final String AC_LAUNCH_REVIEW_FLOW= "launchReviewFlow";

	/**
	 * 设置未读消息监听
	 */
	public static final String AC_SET_NO_READ_LISTENER= "setNoReadListener";

	/**
	 * 事件上报
	 */
	public static final String AC_EVENT_REPORT= "eventReport";



	/**
	 * 查看隐私政策
	 */
	public static final String AC_SHOW_PRIVACY= "showPrivacy";

	/**
	 * 查看开发者协议
	 */
	public static final String AC_SHOW_LICENSE= "showLicense";

	/**
	 * 开始语音转文本
	 */
	public static final String AC_START_RECORD_TO_TEXT= "startRecordToText";

	/**
	 * 停止语音转文本
	 */
	public static final String AC_STOP_RECORD_TO_TEXT= "stopRecordToText";

	/**
	 * 设置文本翻译接口
	 */
	public static final String AC_TRANSLATE= "translateText";

	/**
	 * 取消语音转文本
	 */

	public static final String AC_CANCEL_RECORD_TO_TEXT= "cancelRecordToText";

	/**
	 * 获取当前选中的语言
	 */
	public static final String AC_LANGUAGE_CURRENT= "getCurrentLanguage";

	/**
	 * 获取当前系统选中的语言
	 */
	public static final String AC_LANGUAGE_SYS= "getSystemLanguage";

	/**
	 * 获取所有支持的语言列表
	 */
	public static final String AC_LANGUAGE_GET_CODE_LIST= "getLanguageCodeList";

	/**
	 * 语言切换
	 */
	public static final String AC_LANGUAGE_SWITCH= "switchLanguage";


	/**
	 * 初始化语音播放器
	 */
	public static final String AC_INIT_AUDIO= "initAudio";

	/**
	 * 取消语音播放器
	 */
	public static final String AC_UNINIT_AUDIO= "unInitAudio";

	/**
	 * 播放音频
	 */
	public static final String AC_PLAY_RECORD= "playRecord";

	/**
	 * 跳转到官网客服
	 */
	public static final String AC_SHOW_SERVICE_CENTER= "showServiceCenter";

	/**
     * 关注社区产品页面
     */
    public static final String AC_FOLLOW_COMMUNITY= "followCommunity";

	/**
	 * 设置玩家信息自定义事件接口
	 */
	public static final String AC_SET_USER_EXTRA_INFO= "setUserExtraInfo";

	/**
	 * 游戏设置自定义异常接口
	 */
	public static final String AC_SET_CUSTOM_EXCEPTION = "setCustomException";


	/**
	 * 游戏设置打印日志接口
	 */
	public static final String AC_SET_CUSTOM_LOG = "setCustomLog";

	/**
	 * 星动程序化获取设备信息代理方法
	 */
	public static final String AC_GET_DEVICE_INFO = "getDeviceInfo";

	/**
	 * 星动程序化异步获取设备信息代理方法
	 */
	public static final String AC_GET_DEVICE_INFO_ASYNC = "getDeviceInfoAsync";

	/**
	 * 拉起google的评论弹窗
	 */
	public static final String AC_STORE_REVIEW = "showStoreReview";

	/**
	 * 分享
	 */
	public static final String AC_SHARE= "share";
	/**
	 * Firebase 云信息订阅配置
	 */
	public static final String AC_SUBSCRIBE_TO_TOPIC = "subscribeToTopic";

	/**
	 * Firebase 云信息取消订阅配置
	 */
	public static final String AC_UNSUBSCRIBE_TO_TOPIC = "unsubscribeToTopic";
}
