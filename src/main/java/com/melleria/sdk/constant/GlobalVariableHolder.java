package com.melleria.sdk.constant;

/**
 * Values the game sets at run time and the SDK reads later in the same process.
 */
public class GlobalVariableHolder {
    private static final GlobalVariableHolder INSTANCE = new GlobalVariableHolder();

    /**
     * "1": the game turned silent login on, "0": off, "2" (until the game sets it): not set, so
     * the SDK config's switch decides.
     */
    private volatile String mSilentLoginStatus = "2";

    public static GlobalVariableHolder getInstance() {
        return INSTANCE;
    }

    public String getSilentLoginStatus() {
        return mSilentLoginStatus;
    }

    public void setSilentLoginStatus(String silentLoginStatus) {
        mSilentLoginStatus = silentLoginStatus;
    }
}
