/*
 * The SDK's own plug for the base info of the reports: the game, the app, the device and its
 * public IPs, as the game config, PhoneUtil and DeviceInfoHelper hold them. The game reads it
 * through MelleRiaSdk.getReportBaseInfo; DataReportExporter adds it to every game event.
 */
package com.melleria.sdk.plug;

import android.app.Application;
import android.content.Context;

import com.melleria.base.ConfigService;
import com.melleria.base.entity.GameConfig;
import com.melleria.base.utils.PreCheck;
import com.melleria.sdk.framework.BaseFramework;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.framework.plug.Plug;
import com.melleria.sdk.framework.plug.annotation.APlug;
import com.melleria.sdk.framework.plug.annotation.APlugFunc;
import com.melleria.sdk.log.MLog;
import com.melleria.sdk.utils.DeviceInfoHelper;
import com.melleria.sdk.utils.LocalizationLanguageUtil;
import com.melleria.sdk.utils.PhoneUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

@APlug(name = "DeviceAccessPlugin")
public class DeviceAccessPlugin extends Plug {

    @Override
    public void init(Context context) {
    }

    @Override
    public void initOnApplication(Application application) {
    }

    /**
     * @return the base info as a JSON object of strings
     */
    @APlugFunc
    public String getReportBaseInfo(String params) {
        return GsonUtils.toJson(getBaseInfo());
    }

    /**
     * The base info without its blank fields.
     */
    @APlugFunc
    public Map<String, Object> getFilterReportBaseInfoMap() {
        Map<String, Object> info = getBaseInfo();
        for (Iterator<Object> it = info.values().iterator(); it.hasNext(); ) {
            if (PreCheck.isAnyBlankOrNull((String) it.next())) {
                it.remove();
            }
        }
        return info;
    }

    private Map<String, Object> getBaseInfo() {
        Context context = BaseFramework.getInstance().getHostContext();
        GameConfig game = ConfigService.getService().getGameInfo();
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("game", game.getGame());
        info.put("channel", game.getChannel());
        info.put("media", game.getMedia());
        info.put("sdkVersion", game.getSdkVer());
        info.put("sdkLanguage", LocalizationLanguageUtil.getInstance().getCurrentLanguage());
        info.put("packageName", context.getPackageName());
        try {
            info.put("appVersion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            MLog.e(e);
        }
        info.put("platform", "android");
        info.put("osVersion", PhoneUtil.getOsVersion());
        info.put("model", PhoneUtil.getDeviceMODEL());
        info.put("resolution", PhoneUtil.getResolution(context));
        info.put("androidId", PhoneUtil.getAndroidId(context));
        info.put("deviceId", PhoneUtil.getLtDeviceUUID(context));
        info.put("ipv4", DeviceInfoHelper.getInstance().getIpv4());
        info.put("ipv6", DeviceInfoHelper.getInstance().getIpv6());
        return info;
    }
}
