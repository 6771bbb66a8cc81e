/*
 * Collects the shared constants the overseas SDK code uses as flag values, storage keys and file
 * names, tracking event names and codes, request parameter keys, resource names and channel
 * labels. Nearly every value is a String, including flags and codes that look numeric, so they are
 * compared as text, not as numbers. Related groups are nested as static classes. Several entries
 * work in pairs, such as a storage key beside its default value, or a file name beside the key
 * stored in it. Changing a value changes what is written and sent, so data saved under an old
 * value is no longer found under the new one.
 */
package com.melleria.sdk.constant;

/**
 * 海外sdk 常量类
 */
public class OverseaBaseConstant {

    /*登录账号是否是游客标识*/
    public static final String ACCOUNT_IS_GUEST = "1";

    /*登录账号不是游客标识*/
    public static final String ACCOUNT_NOT_GUEST = "0";

    //默认LT设备名称
    public static final String DEFAULT_LT_DEVICE_NAME = "Android";
    /**
     * Storage key for the device name, paired with DEFAULT_LT_DEVICE_NAME above as its default
     * value.
     */
    public static final String LT_DEVICE_NAME_SP_KEY = "lt_device_name";


    //默认LT设备ID
    public static final String DEFAULT_LT_DEVICE_UUID = "12345678";
    /**
     * Storage key for the device ID, paired with DEFAULT_LT_DEVICE_UUID above as its default
     * value.
     */
    public static final String LT_DEVICE_UUID_SP_KEY = "lt_device_uuid";

    //sdk横屏 竖屏类型定义
    public static final String SCREEN_ORIENTATION_LANDSCAPE = "0";
    /**
     * Orientation flags are the strings "0" and "1", not ints, so an int orientation must be
     * converted to text before it is compared with equals.
     */
    public static final String SCREEN_ORIENTATION_PORTRAIT = "1";

    public static final String SILENT_LOGIN_CLOSE = "0"; //静默登录关闭
    public static final String SILENT_LOGIN_OPEN = "1"; //静默登录开启
    /**
     * Silent login has three states, not two: "2" means the game set no preference, so a test for
     * "1" alone puts the unset case together with the closed one.
     */
    public static final String SILENT_LOGIN_GAME_NOT_SET = "2"; //游戏未设置静默登录

    public static final String LOGIN_AUTO_NO = "0"; //0是代表非自动登录
    public static final String LOGIN_AUTO_YES = "1"; //1是代表自动登录

    /**
     * These are unit factors for time conversion. Dividing a millisecond count by MILLISECOND,
     * then MINUTE, then HOUR gives hours: 7,200,000 / 1000 = 7200 s, / 60 = 120 min, / 60 = 2 h.
     */
    public static final int MILLISECOND = 1000; //毫秒单位

    /**
     * HOUR is minutes per hour and MINUTE is seconds per minute, both 60, so one hour in
     * milliseconds is MILLISECOND * MINUTE * HOUR = 3,600,000.
     */
    public static final int HOUR = 60 ; //换算成小时

    public static final int MINUTE = 60; //换算成分钟



    //公用参数定义
    public static final String COMMON_PARAM_KEY_USER_ID = "userId";
    /**
     * The values are the exact parameter names, and some differ from the constant names ("game",
     * "channelNo"), so a key must never be built from a constant's name.
     */
    public static final String COMMON_PARAM_KEY_ACCESS_TOKEN = "accessToken";
    public static final String COMMON_PARAM_KEY_GAME_ID = "game";
    public static final String COMMON_PARAM_KEY_CHANNEL_TYPE = "channelType";
    public static final String COMMON_PARAM_KEY_CHANNEL_NUMBER = "channelNo";
    public static final String COMMON_PARAM_KEY_AREA = "area";
    public static final String COMMON_PARAM_KEY_MEDIA = "media";
    public static final String COMMON_PARAM_KEY_SERIAL = "serial";

    public static final String COMMON_PARAM_KEY_PHONE_MODEL = "phoneModel";
    /**
     * "token" and "accessToken" are two separate keys; one cannot stand in for the other.
     */
    public static final String COMMON_PARAM_KEY_TOKEN = "token";

    /**
     * 散客登录标记
     */
    public static final String COMMON_VALUE_KEY_ACCOUNT_CENTER_GUEST = "lt_login_common_account_center_guest";


    //埋点事件名称
    public static final String EVENT_AREA_STINT = "Event_Area_Stint"; //区域限制
    public static final String EVENT_LOGIN_SUCCESS = "Login_Success"; //登录成功
    public static final String EVENT_LOGIN_OUT = "Login_Out"; //退出登录


    //选择出生年份相关
    public static final String OVERSEA_BIRTH_YEAR_CHOOSE_FILE = "oversea_birth_year_choose_file"; //本地缓存，保存选择出生年份
    /**
     * Ends in an underscore because it is a prefix. A suffix is appended to form the key, e.g.
     * "birth_year_" + "abc" gives "birth_year_abc", saved in the file named by
     * OVERSEA_BIRTH_YEAR_CHOOSE_FILE.
     */
    public static final String OVERSEA_BIRTH_YEAR_CHOOSE = "birth_year_"; //出生年份

    //第一次协议相关
    public static final String OVERSEA_FIRST_POLICY_IS_DIALOG_EXIST = "oversea_first_policy_is_dialog_exist"; //key 首次协议弹框是否存在

    //弹窗类型
    public static final String POLICY_DIALOG_TYPE_FIRST = "DIALOG_TYPE_FIRST";
    /**
     * The dialog type labels name a policy dialog by where it appears: first launch, after login,
     * or the account center. Like the flags, they are matched as exact strings.
     */
    public static final String POLICY_DIALOG_TYPE_AFTER_LOGIN = "DIALOG_TYPE_AFTER_LOGIN";
    public static final String POLICY_DIALOG_TYPE_ACCOUNT_CENTER = "DIALOG_TYPE_ACCOUNT_CENTER";
    //不同版本区分地区协议是否存在
    public static final String OVERSEA_POLICY_EXIST_KEY = "policy_exist_type_";

    //协议同意上报失败数据 key
    public static final String OVERSEA_POLICY_AGREE_REPORT_FAIL_KEY = "fail_report_data";
    //协议撤回上报失败数据 key
    public static final String OVERSEA_POLICY_WITHDRAW_REPORT_FAIL_KEY = "fail_report_withdraw_data";


    //阿里云网络日志统计用的用户id key
    public static final String ALI_SEA_NETWORK_UID_KEY = "AliSeaNetworkUidKey";


    /******  CMP sdk 相关 *******/

    //CMP 检测是否需要请求广告consent弹框
    public static final String CMP_CHECK_SDK_CONSENT = "checkForConsent";

    //CMP 返回的是否需要弹框 key
    public static final String CMP_GOOGLE_CONSENT_STATUS = "googleConsentStatus";

    //cmp弹窗展示
    public static final String CMP_DIALOG_SHOW = "cmp_show";

    /**
     * 监测是否欧洲国家
     */
    public static final String CHECK_EUROPEAN_UNION = "checkEuropeanUnion";


    /***** 面子弹窗相关 *****/
    //第一次弹窗上报tag存储文件
    public static final String OVERSEA_POLICY_TAGS_FILE = "oversea_policy_tags_file";
    //第一次弹窗上报的tag记录前缀
    public static final String OVERSEA_POLICY_REPORT_RECORD_PREFIX = "policyReport_";


    /***** 销户提示相关上报 *****/
    public static final String OVERSEA_REPORT_DELETETIPS_SHOW_PAGE = "DeleteTips_show_page";
    /**
     * Report keys for the account-deletion tips dialog share the "DeleteTips_" prefix, one for the
     * shown page and one for each button. The personal-center entry uses its own "PersonalCenter_"
     * prefix.
     */
    public static final String OVERSEA_REPORT_DELETETIPS_CANCEL_BTN = "DeleteTips_cancel_btn";
    public static final String OVERSEA_REPORT_DELETETIPS_CUSTOMER_SERVICE_BTN = "DeleteTips_customerService_btn";
    public static final String OVERSEA_REPORT_DELETETIPS_SWITCH_ACCOUNT_BTN = "DeleteTips_switchAccount_btn";
    public static final String OVERSEA_REPORT_PERSONAL_CENTER_DELETE_ACCOUNT_BTN = "PersonalCenter_deleteAccount_btn";


    /*****埋点上报相关*****/

    public static class ReportEventType{
        /**
         * Event type codes are numeric strings: "2" to "9" cover game events, the ad-revenue codes
         * sit apart at "9997" to "9999", and "10000" is separate again, so no two types share a
         * value.
         */
        public static final String GAME_REGISTER = "2"; //注册
        public static final String GAME_CHARACTER = "3"; //选角
        public static final String GAME_LOGIN_LOGOUT = "4"; //游戏登录退出上报(包含游戏登录和退出)
        public static final String GAME_PURCHASE = "5"; //购买
        public static final String GAME_COMPLETE_TUTORIAL = "6"; //完成教程
        public static final String GAME_ADD_CART = "7"; //加入购物车

        public static final String HOT_RELOAD_START = "8"; //热更新开始
        public static final String HOT_RELOAD_END = "9"; //热更新结束

        public static final String AD_REVENUE_TAICHI = "9998";  //taiChi广告收入上报
        /**
         * AD_REVENUE_TROAS has no comment of its own. It is the "9999" member of the ad-revenue
         * group, next to the TaiChi and ARO codes.
         */
        public static final String AD_REVENUE_TROAS = "9999";
        public static final String AD_REVENUE_ARO = "9997";  //ARO广告收入上报


        //飞书独有类型
        public static final String FLYING_PURCHASE = "10000"; //购买 飞书独有
    }

    /**
     * Event names are case-sensitive and their casing is uneven: "login" is lowercase while the
     * rest start with a capital. Character selection has both "Charactar" and "Character", so a
     * lookup meant to catch that event must test both spellings.
     */
    public static class ReportEventName{
        //埋点事件
        public static final String LOGIN_EVENT_KEY = "login";
        public static final String REGISTER_EVENT_KEY = "Register";
        public static final String PURCHASE_EVENT_KEY = "Purchase";
        public static final String COMPLETE_TUTORIAL_EVENT_KEY = "CompleteTutorial";
        public static final String ADD_CART_EVENT_KEY = "AddCart";
        //选角旧的事件名称key
        public static final String CHARACTAR_EVENT_OLD_KEY = "Charactar";
        //选角最新的事件名称key
        public static final String CHARACTER_EVENT_KEY = "Character";
        public static final String HOT_RELOAD_START_EVENT_KEY = "HotReloadStart";
        public static final String HOT_RELOAD_END_EVENT_KEY = "HotReloadEnd";
    }


    public static class ReportParamKeyName{
        //参数key
        public static final String KEY_PARAM_GAME_CODE = "gameCode";
        public static final String KEY_PARAM_TYPE = "type";
        public static final String KEY_PARAM_TYPE_ORIGIN = "type_origin";
        public static final String KEY_PARAM_PAY_CHANNEL = "payChannel";
        public static final String KEY_PARAM_AMOUNT = "amount";
        public static final String KEY_PARAM_ORDER_ID = "orderId";
        /**
         * KEY_PARAM_MEDIA has the same value, "media", as COMMON_PARAM_KEY_MEDIA, so the two
         * constants name one key.
         */
        public static final String KEY_PARAM_MEDIA = "media"; //媒体
        public static final String KEY_PARAM_CHANNEL = "channel"; //渠道
        /**
         * Keys keep their exact casing, such as "Androidid", because a key is matched by its exact
         * text.
         */
        public static final String KEY_PARAM_ANDROID_ID = "Androidid"; //android_id
        public static final String KEY_PARAM_LT_UUID = "lt_uuid"; //lt_device_uuid
        public static final String KEY_PARAM_LT_SDK_VERSION = "lt_sdk_version"; //lt_sdk 版本
    }

    /**
     * File name and key for the TaiChi ad-revenue cache: the first names the storage file and the
     * second the entry inside it.
     */
    public static class ReportEventDataCache{
        //taiChi广告收入上报缓存
        public final static String AD_REVENUE_TAICHI_FILE = "taichi_troas_file";
        public final static String AD_REVENUE_TAICHI_KEY = "TaichiTroasCache";
    }

    /*****  其他上报参数 *****/
    public static final String SHUSHU_REPORT_KEY_BIND_ACCOUNT = "BindAccount";

    /*****  数数统计报错相关常量key *****/
    public static final String SHUSHU_SDK_REPORT_KEY_LOGIN = "login_ltsdk";  //登录调用相关内容
    /**
     * Every SHUSHU error-report key ends in "_ltsdk". There is one per area: login, logout, init,
     * recharge, ARMS, FCM, log, click, view and third-party interface calls.
     */
    public static final String SHUSHU_SDK_REPORT_KEY_LOGOUT = "logout_ltsdk";   //登出调用相关内容
    public static final String SHUSHU_SDK_REPORT_KEY_INIT = "init_ltsdk";       //初始化调用相关内容
    public static final String SHUSHU_SDK_REPORT_KEY_RECHARGE = "recharge_ltsdk";  //支付调用相关内容
    public static final String SHUSHU_SDK_REPORT_KEY_ARMS = "arms_ltsdk";         //阿里云用户行为调用相关内容
    public static final String SHUSHU_SDK_REPORT_KEY_FCM = "fcm_ltsdk";           //谷歌fcm推送调用相关内容
    public static final String SHUSHU_SDK_REPORT_KEY_LOG = "log_ltsdk";           //日志调用相关内容
    public static final String SHUSHU_SDK_REPORT_KEY_CLICK = "click_ltsdk";        //点击调用相关内容
    public static final String SHUSHU_SDK_REPORT_KEY_VIEW = "view_ltsdk";         //控件显示调用相关内容
    public static final String SHUSHU_SDK_REPORT_KEY_INTERFACE = "interface_ltsdk";  //调用三方sdk接口相关内容
    /**
     * Drops KEY_ from its name but keeps the same "_ltsdk" value pattern as the keys above.
     */
    public static final String SHUSHU_SDK_REPORT_SWITCH_ACCOUNT = "switch_account_ltsdk";

    /*****用户信息关联存储*****/

    public static class SeaUserInfoType {
        /**
         * Guest and auto-login user info are kept as separate records. Each key here goes with its
         * matching file name in SeaUserInfoFileNameType below: guest with guest, auto with auto.
         */
        public static final String SEA_LOCAL_USERINFO_SAVE_KEY = "guest_user_info";
        public static final String SEA_AUTO_USERINFO_SAVE_KEY = "user_info";
    }

    public static class SeaUserInfoFileNameType {
        public static final String SEA_LOCAL_USERINFO_FILE_NAME = "melleria_guest_user_info";
        public static final String SEA_AUTO_USERINFO_FILE_NAME = "melleria_user_info";
    }

    /*****数数应用事件key *****/
    public static final String SHUSHU_REPORT_KEY_AGE_CONFIRM = "AgeConfirmation"; //年龄确认弹框
    public static final String SHUSHU_REPORT_KEY_AGE_RECONFIRM = "AgeSecondConfirmation"; //年龄二次确认弹框

    public static final String SHUSHU_REPORT_KEY_RECHARGE_AMOUNT_LIMIT = "RechargeLimit"; //充值限额弹框

    /**
     * "SwitchAccount" and "TipSwitchAccount" are two separate app events, and both differ from the
     * "switch_account_ltsdk" error key above.
     */
    public static final String SHUSHU_REPORT_KEY_SWITCH_ACCOUNT = "SwitchAccount";

    public static final String SHUSHU_REPORT_KEY_TIP_SWITCH_ACCOUNT = "TipSwitchAccount";

    /*****登录类型*****/
    public static class LoginType{
        // [游客登录= 0 | 谷歌登录= 1 | facebook登录= 2 | amazon登录= 3 | twitter登录= 4]
        public static final String GUEST = "0"; //游客登录
        /**
         * Login type codes run from "0" to "4" as strings. EventParam uses display names such as
         * "Google Play" for the same logins, so a code from here never equals one of those names.
         */
        public static final String GOOGLE = "1"; //Google play 账号
        public static final String FACEBOOK = "2"; //Facebook账号
        public static final String AMAZON = "3"; //Amazon账号
        public static final String TWITTER = "4"; //Twitter账号
    }

    public static class MainlandIntercept{
        // 拦截地区 [ 0:大陆地区 ； 1：海外地区; 3：未确认地区 ]
        public static final String AREA_MAINLAND = "0"; //大陆地区
        public static final String AREA_OVERSEAS = "1"; //海外地区
        /**
         * The unknown area is "3", not "2", so code that assumes consecutive values starting at
         * "0" would miss it; a test for "2" never matches.
         */
        public static final String AREA_UNKNOWN = "3"; //未确认地区

        /**
         * The switch uses "1" for on and "0" for off, the same text convention as the other flags
         * in this class.
         */
        public static final String CHECK_OPEN = "1";        // 拦截开关[0:拦截关闭 ； 1：拦截开启]
        public static final String CHECK_CLOSE = "0";
        /**
         * Addresses used by the area check, with CHECK_BACKUP_URL as the backup to CHECK_URL.
         */
        public static final String CHECK_URL = "https://zh.wikipedia.org";  // 地区命中url
        public static final String CHECK_BACKUP_URL = "https://www.google.com.hk/"; // 备用地区命中url
    }

    /**
     * These are resource names rather than generated integer IDs, for the unbind dialog, its list
     * items and shared texts. Each must match its resource name character for character.
     */
    public static class AccountCenterConstant {
        public static final String TEXT_ID_ABORT_UNBIND_TIPS_MESSAGE = "lt_account_no_unbind_tips";
        public static final String TEXT_ID_ABORT_TIPS_MESSAGE = "lt_account_unbind_tips";
        public static final String TEXT_ID_UNBIND_TIPS_TITLE = "lt_account_unbind_tips_title";
        public static final String LAYOUT_ID_UNBIND_DIALOG = "ltsea_account_center_unbind_dialog";
        public static final String LAYOUT_ID_UNBIND_DIALOG_ITEM = "ltsea_account_center_unbind_item";
        public static final String VIEW_ID_UNBIND_DIALOG_TV_TITLE = "lt_tv_title";
        public static final String VIEW_ID_UNBIND_DIALOG_LL_PANEL = "lt_ll_account_center_unbind_item_panel";
        public static final String VIEW_ID_UNBIND_DIALOG_BTN_BACK = "lt_btn_back";
        public static final String VIEW_ID_ITEM_IV_ICON = "account_icon";
        public static final String VIEW_ID_ITEM_TV_NAME = "account_name";
        public static final String VIEW_ID_ITEM_BTN_UNBIND = "unbind_button";
        public static final String TEXT_ID_COMMON_OK = "lt_other_common_ok";
        public static final String TEXT_ID_COMMON_CANCEL = "lt_other_common_cancel";
        public static final String TEXT_ID_NETWORK_ABNORMAL = "lt_android_network_abnormal_msg";
        public static final String TEXT_ID_UNBIND_CONFIRM_MESSAGE = "lt_account_unbind_confirm_msg";
        public static final String TEXT_ID_UNBIND_DIALOG_TV_TITLE = "lt_login_common_unbind";
        public static final String TEXT_ID_UNBIND_FAILED_MESSAGE = "lt_account_unbind_failed_msg";
        public static final String TEXT_ID_UNBIND_SUCCESS_TIPS_MESSAGE = "lt_account_unbind_success_msg";
        public static final String DRAWABLE_ID_UNBIND_FACEBOOK = "lt_personalcenter_bind_facebook";
        public static final String DRAWABLE_ID_UNBIND_GOOGLE = "lt_personalcenter_bind_google";
        public static final String DRAWABLE_ID_UNBIND_TWITTER = "lt_personalcenter_bind_twitter";

        public static final String TEXT_ID_COMMON_AGREE = "lt_android_read_and_agree_text";

        // 平台对接facebook sdk插件类型
        public static final String PLUGIN_TYPE_FACEBOOK = "FacebookPlugin";
        // 平台对接google sdk插件类型
        public static final String PLUGIN_TYPE_GOOGLE = "GooglePlugin";
        // 平台sdk取消绑定方法
        public static final String PLUG_METHOD_UNBIND_ACCOUNT = "doSdkUnbindAccount";

        /**
         * Channel display names. The Google one is "Google" while EventParam.GOOGLE_PLAY is
         * "Google Play", so the two sets of names cannot be used in place of each other.
         */
        public static final String CHANNEL_NAME_FACEBOOK = "Facebook";

        public static final String CHANNEL_NAME_TWITTER = "Twitter";
        public static final String CHANNEL_NAME_GOOGLE = "Google";
    }

    /**
     * Mixes CamelCase event names for robot config, time zone and Firebase reports with snake_case
     * keys for the account-unbind steps.
     */
    public static class ShushuReportEventName {
        public static final String REPORT_QIYU_ROBOT_CONFIG = "QiyuRobotConfig";  // 七鱼机器人配置
        public static final String SET_REPORT_TIME_ZONE = "SetReportTimeZone"; // 登录请求时间戳的时区
        public static final String REPORT_FIREBASE = "ReportFirebase";   // firebase上报

        /**
         * 　账号解绑相关
         */
        public static final String EVENT_KEY_DO_ACCOUNT_UNBIND_AUTHORIZE = "unbind_auth";  // 获得谷歌或facebook授权
        public static final String EVENT_KEY_DO_ACCOUNT_UNBIND = "unbind_account";  // 执行账号取消绑定
        public static final String EVENT_KEY_ACCOUNT_UNBIND_FETCH_BOUND_LIST = "fetch_bind_list";  // 请求账号取消绑定的已绑定账号列表
    }

    /**
     * 账号中心切换账户、绑定账户使用
     */
    public static final String ACCOUNT_ACTION_SWITCH = "switch";
    /**
     * Account center action values, lowercase "switch" and "bind". They tell the shared
     * account-center flow which of the two operations it is serving.
     */
    public static final String ACCOUNT_ACTION_BIND = "bind";
}
