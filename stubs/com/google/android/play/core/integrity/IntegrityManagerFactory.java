/*
 * Stand-in for the app store's integrity client factory (com.google.android.play.core.integrity),
 * whose service needs the device's app store, absent here. It makes the stand-in
 * StandardIntegrityManager for the app of the given context.
 */
package com.google.android.play.core.integrity;

import android.content.Context;

public class IntegrityManagerFactory {

    public static StandardIntegrityManager createStandard(Context context) {
        return new StandardIntegrityManager(context.getPackageName());
    }
}
