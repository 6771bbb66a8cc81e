/*
 * A receiver for CONNECTIVITY_ACTION is registered on the host context when the singleton is
 * built, and the current state is read at once. onNetChanged compares the active network's type
 * name with mNetType. The first reading only sets the baseline, and each later change is logged
 * and reported through ShushuLogHelper as a from/to JSON pair. The receiver stays registered for
 * the process's life.
 */
package com.melleria.sdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.melleria.base.BaseManager;
import com.melleria.sdk.constant.EventName;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.log.MLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Watches the host's connectivity from its creation on; each change of the network type is
 * logged and reported.
 */
public class NetStateChanageHelper {
    private static final String TAG = "NetStateChanageHelper";
    /**
     * Built eagerly when the class loads, so BaseManager's host context must already be available.
     */
    private static final NetStateChanageHelper INSTANCE = new NetStateChanageHelper();

    /** Type name of the connected network, "NONE" when offline. */
    private String mNetType;

    public static NetStateChanageHelper getInstance() {
        return INSTANCE;
    }

    private NetStateChanageHelper() {
        Context context = BaseManager.getInstance().getHostContext();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                onNetChanged(ctx);
            }
        };
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The flags overload exists only from API 33; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        // mNetType is still null here, so this call records the baseline without sending a report.
        onNetChanged(context);
    }

    /**
     * Synchronized so the compare-and-update of mNetType stays atomic between the constructor's
     * call and the receiver's callbacks.
     */
    private synchronized void onNetChanged(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        String type = info != null && info.isConnected() ? info.getTypeName() : "NONE";
        // The same type as before, for example "WIFI" followed by "WIFI", is ignored.
        if (String.valueOf(type).equals(mNetType)) {
            return;
        }
        MLog.d(TAG, "network " + mNetType + " -> " + type);
        if (mNetType != null) {
            Map<String, String> map = new HashMap<>();
            map.put("from", mNetType);
            map.put("to", type);
            // For example, losing Wi-Fi sends {"from":"WIFI","to":"NONE"}.
            ShushuLogHelper.getInstance().sdkReport(EventName.NETWORK_STATUS_CHANGED, GsonUtils.toJson(map), null);
        }
        mNetType = String.valueOf(type);
    }
}
