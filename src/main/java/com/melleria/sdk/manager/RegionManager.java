package com.melleria.sdk.manager;

import com.melleria.base.utils.PreCheck;
import com.melleria.base.utils.SPUtils;
import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.log.MLog;

/**
 * Keeps the region the game reports, for the logged-in session: it survives a restart and is
 * cleared at logout.
 */
public class RegionManager {

    private static final String TAG = "RegionManager";
    private static final String KEY_REGION = "sdk_cache_region";

    private RegionManager() {
    }

    private static class RegionManagerHolder {
        private static final RegionManager INSTANCE = new RegionManager();
    }

    public static RegionManager getInstance() {
        return RegionManagerHolder.INSTANCE;
    }

    /**
     * Answers the reported region, or an error when none is kept.
     */
    public void getRegion(OptCallBack<String> callBack) {
        String region = SPUtils.getString(KEY_REGION, "");
        if (PreCheck.isAnyBlankOrNull(region)) {
            callBack.onError(new IllegalStateException("no region reported"));
        } else {
            callBack.onComplete(region);
        }
    }

    public void reportRegion(String region) {
        MLog.d(TAG, "report region: " + region);
        SPUtils.put(KEY_REGION, region);
    }

    public void clearCacheRegion() {
        SPUtils.put(KEY_REGION, "");
    }
}
