/*
 * Exposes the audio settings from the shared config service as nullable strings; each property
 * returns null when the audio section is absent.
 */
package com.melleria.sdk.kmm.config

import com.melleria.base.ConfigService

object AudioConfig {
    /**
     * Read once, when AudioConfig is first touched.
     */
    val audioConfig = ConfigService.getService().configInfo.audioConfig

    val appId:String?
        get() {
            return audioConfig?.appId
        }

    val key:String?
        get() {
            return audioConfig?.key
        }

    val openSwitch:String?
        get() {
            return audioConfig?.openSwitch
        }

    val translationUrl:String?
        get() {
            return audioConfig?.translationUrl
        }

    val uploadUrl:String?
        get() {
            return audioConfig?.uploadUrl
        }



}
