/*
 * Turns a shared permission name into an Android permission, asks for it on BaseManager's main
 * activity through PermissionUtil, and reports one yes/no result.
 */
package com.melleria.sdk.kmm.utils

import android.Manifest
import com.melleria.base.BaseManager
import com.melleria.sdk.plug.utils.PermissionUtil

object PermissionUtils {

    fun requestPermission(permission: String, completion: (Boolean) -> Unit) {
        // Only "microphone" is matched; any other name, unknown ones included, requests
        // WRITE_EXTERNAL_STORAGE.
        val androidPermission = when (permission) {
            "microphone" -> Manifest.permission.RECORD_AUDIO
            else -> Manifest.permission.WRITE_EXTERNAL_STORAGE
        }
        // completion gets true only from onPermissionGranted; denial, permanent denial and
        // exceptions all give false, so callers cannot tell them apart.
        PermissionUtil.getInstance().requestPermissions(BaseManager.getInstance().mainActivity, arrayOf(androidPermission), object : PermissionUtil.PermissionResultCallback {
            override fun onPermissionGranted() {
                completion(true)
            }

            override fun onPermissionDenied(deniedPermissions: MutableList<String>?) {
                completion(false)
            }

            override fun onPermissionDeniedForever(deniedPermissions: MutableList<String>?, permanentDeniedPermissions: MutableList<String>?) {
                completion(false)
            }

            override fun onException(e: Exception?) {
                completion(false)
            }

        })

    }

}
