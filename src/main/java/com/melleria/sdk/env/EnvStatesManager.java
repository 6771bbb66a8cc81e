package com.melleria.sdk.env;

import com.melleria.sdk.log.MLog;

/**
 * The SDK environment the game chose through MelleRiaSdk.setEnv: "release" (the default) or
 * "test". UrlManager reads it for the server domains.
 */
public class EnvStatesManager {
    public static final String ENV_RELEASE = "release";
    public static final String ENV_TEST = "test";

    private static final EnvStatesManager INSTANCE = new EnvStatesManager();

    private volatile String mEnv = ENV_RELEASE;

    public static EnvStatesManager getInstance() {
        return INSTANCE;
    }

    /**
     * Answers "0" when the environment is switched, "1" (as before init) when env is unknown and
     * nothing changes.
     */
    public String setEnv(String env) {
        if (!ENV_RELEASE.equals(env) && !ENV_TEST.equals(env)) {
            MLog.e("setEnv: unknown env " + env + ", stays " + mEnv);
            return "1";
        }
        mEnv = env;
        MLog.d("setEnv: " + env);
        return "0";
    }

    public boolean isTestEnv() {
        return ENV_TEST.equals(mEnv);
    }
}
