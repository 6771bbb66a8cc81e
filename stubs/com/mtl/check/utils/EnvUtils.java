/*
 * Stand-in for the QA environment tool's EnvUtils (outside code no registry serves). The real tool
 * hands the SDK the config overrides a tester set; this one hands over the overrides the game
 * bundles in its assets (the env file ConfigRequest has already read).
 */
package com.mtl.check.utils;

import android.content.Context;

import com.melleria.base.task.ConfigRequest;

import java.util.HashMap;
import java.util.Map;

public class EnvUtils {
    private static final EnvUtils INSTANCE = new EnvUtils();

    public static EnvUtils getInstance() {
        return INSTANCE;
    }

    /**
     * The stand-in has nothing to set up: its data is the asset ConfigRequest reads.
     */
    public void init(Context context) {
    }

    /**
     * Config sections to override (a value may be a section's JSON text), or null when there are none.
     */
    public Map<String, Object> getEnvInfo() {
        Map<String, String> envData = ConfigRequest.getInstance().getmEnvMapData();
        return envData == null ? null : new HashMap<String, Object>(envData);
    }
}
