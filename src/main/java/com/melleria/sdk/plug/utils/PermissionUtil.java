/*
 * Runtime permission requests are matched to their callbacks by request code. requestPermissions
 * checks each permission and answers at once when none is missing. Otherwise it picks a code and
 * stores the callback and a weak reference to the activity under a lock, then asks the system for
 * only the missing permissions. onRequestPermissionsResult takes the callback out, splits the
 * refusals into denied and denied forever, and calls one callback method. Only the latest
 * request's activity is kept, and it is used for the rationale check of every result.
 */
package com.melleria.sdk.plug.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests. The activity's result must be handed to onRequestPermissionsResult,
 * which answers the callback registered under that request code.
 */
public class PermissionUtil {
    private static final PermissionUtil INSTANCE = new PermissionUtil();
    private static final int REQUEST_CODE_BASE = 0x5100;

    private final SparseArray<PermissionResultCallback> mCallbacks = new SparseArray<>();
    private WeakReference<Activity> mActivity;
    private int mRequestCount;

    public static PermissionUtil getInstance() {
        return INSTANCE;
    }

    public interface PermissionResultCallback {
        void onPermissionGranted();

        void onPermissionDenied(List<String> deniedPermissions);

        /**
         * deniedPermissions holds every denied one, deniedForeverPermissions those the system will
         * not ask for again.
         */
        void onPermissionDeniedForever(List<String> deniedPermissions, List<String> deniedForeverPermissions);

        void onException(Exception e);
    }

    public void requestPermission(Activity activity, String permission, PermissionResultCallback callback) {
        requestPermissions(activity, new String[]{permission}, callback);
    }

    /**
     * Answers at once when every permission is already granted, otherwise asks the user.
     */
    public void requestPermissions(Activity activity, String[] permissions, PermissionResultCallback callback) {
        try {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (activity.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                callback.onPermissionGranted();
                return;
            }
            int requestCode;
            synchronized (this) {
                // Codes cycle through 256 values: count 0 gives 0x5100 and count 255 gives 0x51FF,
                // then count 256 wraps back to 0x5100, replacing any callback still waiting there.
                // The values fit the 16 bits the platform allows.
                requestCode = REQUEST_CODE_BASE + (mRequestCount++ & 0xff);
                mCallbacks.put(requestCode, callback);
                mActivity = new WeakReference<>(activity);
            }
            activity.requestPermissions(missing.toArray(new String[0]), requestCode);
        } catch (Exception e) {
            // A callback stored before the failure stays in the map until a result with its code
            // arrives.
            callback.onException(e);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionResultCallback callback;
        Activity activity;
        synchronized (this) {
            callback = mCallbacks.get(requestCode);
            // Removing the entry makes a second result for the same code return early.
            mCallbacks.remove(requestCode);
            activity = mActivity == null ? null : mActivity.get();
        }
        if (callback == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        List<String> deniedForever = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
                // A refusal counts as forever only while the activity is still alive and the
                // system would no longer show a rationale; with the activity gone, refusals are
                // reported only as plain denials.
                if (activity != null && !activity.shouldShowRequestPermissionRationale(permissions[i])) {
                    deniedForever.add(permissions[i]);
                }
            }
        }
        // An empty result, as for an interrupted request, is not a grant: it calls
        // onPermissionDenied with an empty list.
        if (denied.isEmpty() && permissions.length > 0) {
            callback.onPermissionGranted();
        } else if (!deniedForever.isEmpty()) {
            callback.onPermissionDeniedForever(denied, deniedForever);
        } else {
            callback.onPermissionDenied(denied);
        }
    }

    public void openSettingPage(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
