/*
 * The game's language calls over LocalLanguageUtil. At launch the language of the last launch
 * (else the system's) is checked against the language server and loaded, before the policy
 * dialog (intercept 8) shows its texts; the launch goes on whatever the outcome.
 */
package com.melleria.sdk.plug;

import android.app.Application;
import android.content.Context;

import com.melleria.base.BaseManager;
import com.melleria.base.utils.SPUtils;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.intercept.InterceptDepatch;
import com.melleria.sdk.framework.plug.Plug;
import com.melleria.sdk.framework.plug.annotation.APlug;
import com.melleria.sdk.framework.plug.annotation.APlugFunc;
import com.melleria.sdk.plug.utils.LocalLanguageUtil;
import com.melleria.sdk.utils.LanguageUtil;

@APlug(name = "LocalizationPlugin")
public class LocalizationPlugin extends Plug {

    @Override
    public void init(Context context) {
    }

    @Override
    public void initOnApplication(Application application) {
        //拦截类型 7，加载多语言
        InterceptDepatch.intercept().register(7, false, (context, data, callBack) -> {
            OptCallBack<Object> loaded = new OptCallBack<Object>() {
                @Override
                public void onComplete(Object result, Object... params) {
                    callBack.onComplete(null);
                }

                @Override
                public void onError(Throwable t) {
                    callBack.onComplete(null);
                }
            };
            LocalLanguageUtil.getInstance().switchLanguage(loaded, LanguageUtil.getLanguageCode(context), context, true);
        });
    }

    @APlugFunc
    public String getCurrentLanguage() {
        return LocalLanguageUtil.getInstance().getCurrentLanguage();
    }

    @APlugFunc
    public String getSystemLanguage() {
        return LocalLanguageUtil.getInstance().getSystemLanguage(BaseManager.getInstance().getHostContext());
    }

    @APlugFunc
    public void getLanguageCodeList(OptCallBack<Object> callBack) {
        LocalLanguageUtil.getInstance().getLanguageCodeList(callBack, BaseManager.getInstance().getMainActivity());
    }

    @APlugFunc
    public void switchLanguage(OptCallBack<Object> callBack, String languageCode) {
        LocalLanguageUtil.getInstance().switchLanguage(callBack, languageCode, BaseManager.getInstance().getMainActivity(), false);
    }

    /**
     * The last language whose downloaded pack loaded, "" when none has.
     */
    @APlugFunc
    public String getLastTimeLanguageCode() {
        return SPUtils.getString("localization_language_tags_file", "type", "");
    }
}
