/*
 * Wraps a native audio manager to provide speech recording with recognition and translation,
 * playback of recorded clips, and engine setup and teardown. Every outcome reaches the host app as
 * a JSON `CallbackResult` through one registered completion. `initAudio` stores `openId` and
 * `userId` and registers `audioCallback`. `startRecordToText` asks for the microphone and starts
 * streaming recognition, and event 5006 then drives `sendTextToServer`, then `uploadRecordFile`,
 * then the final status "1". `playRecord` either plays a cached file or downloads it first, and
 * event 5004 reports how playback ended. `setAudioCallback` and `initAudio` must run before
 * recording, because the completion and the ids are read throughout, and almost every step also
 * calls `trackEvent`.
 */
package com.melleria.sdk.kmm.audio

import com.melleria.base.utils.AesUtil
import com.melleria.sdk.kmm.audio.model.CallbackResult
import com.melleria.sdk.kmm.audio.model.Response
import com.melleria.sdk.kmm.audio.model.TranslateResponse
import com.melleria.sdk.kmm.audio.model.UploadResponse
import com.melleria.sdk.kmm.config.AudioConfig
import com.melleria.sdk.kmm.config.GameInfo
import com.melleria.sdk.kmm.core.EventReporter
import com.melleria.sdk.kmm.core.Localization
import com.melleria.sdk.kmm.framework.utils.JsonUtils
import com.melleria.sdk.kmm.http.KMMHttpClient
import com.melleria.sdk.kmm.http.RequestParams
import com.melleria.sdk.kmm.http.ResponseCallback
import com.melleria.sdk.kmm.manager.UserManager
import com.melleria.sdk.kmm.os.FileHelper
import com.melleria.sdk.kmm.os.Platform
import com.melleria.sdk.kmm.os.System
import com.melleria.sdk.kmm.utils.LogUtils
import com.melleria.sdk.kmm.utils.Md5Utils
import com.melleria.sdk.kmm.utils.PermissionUtils
import kotlinx.serialization.SerializationException

/**
 * A single shared instance, so `openId`, `userId`, `latestTargetLanguage` and the completion are
 * process-wide and are overwritten by each `initAudio`, `unInit`, `startRecordToText` or
 * `setAudioCallback` call.
 */
object TXAudio {

    private val TAG = "TXAudio"
    /**
     * Receives every result as a JSON string; while it is null `callbackAudioResult` discards
     * results, and `startRecordToText` and `stopRecordToText` refuse to run.
     */
    private var audioCompletion: ((String) -> Unit)? = null
    /**
     * Written by `startRecordToText` and read much later by `sendTextToServer` once recognition
     * completes; a newer start before that completes changes the language used for the earlier
     * recording. `unInit` resets it to null.
     */
    var latestTargetLanguage: String? = null
    /**
     * Set by `initAudio` after the appId, key and openId checks pass; used in the recording file
     * name, the upload signature and the upload's roleId.
     */
    var openId = ""
    /**
     * Filled from the logged-in user in `initAudio`; it stays null when nobody is logged in, and
     * it is cleared to "" by `unInit`.
     */
    var userId: String? = ""

    /**
     * Last step of record-to-text, reached only from `sendTextToServer` when translation code 1
     * returns text. Failures report status "2" with the localized message plus a bracketed code,
     * checked in this order: no URL 9201, unparsable body 9202, non-zero status 9203, no data
     * 9204, empty oss 9205, transport failure 9206.
     */
    private fun uploadRecordFile(filePath: String, sourceText: String, translatedText: String, sensitive: String) {
        LogUtils.d(TAG, "start to uploadRecordFile, filePath = $filePath, sourceText = $sourceText, sensitive = $sensitive")
        val failedMessage: String = Localization.localizationText("lt_upload_record_failed_msg")
        var uploadUrl = AudioConfig.uploadUrl
        if (uploadUrl.isNullOrEmpty()) {
            callbackAudioResult(
                STATUS_FAIL,
                "$failedMessage[9201]", "recordToText"
            )
            trackEvent("kmm_upload_record_file_result", mapOf("error_message" to "uploadUrl is null"))
            return
        }

        // Takes the part after the last '/'; with no slash `lastIndexOf` gives -1, so the whole
        // path is used. For example, "/rec/u1_o1_123.ptt" gives "u1_o1_123.ptt".
        val file = filePath.substring(filePath.lastIndexOf("/") + 1)
        // The sign is an MD5 of channelNo, userId, gameCode, openId and the sign key, concatenated
        // in that fixed order, so reordering changes the digest. A null userId is concatenated as
        // the text "null".
        val params: Map<String, Any?> = mapOf(
            "roleId" to openId,
            "sid" to userId,
            "game" to GameInfo.getGameCode(),
            "channelNo" to GameInfo.getChannelNo(),
            "content" to sourceText,
            "filePath" to filePath,
            "sign" to Md5Utils.md5(GameInfo.getChannelNo() + userId + GameInfo.getGameCode() + openId + AesUtil.G1())
        )
        val requestParams = RequestParams(
            url = uploadUrl,
            filePath = filePath,
            fileName = file,
            params = params
        )

        // A mutable tracking map, separate from the HTTP params; the callbacks below add "result"
        // or error fields to it before sending the result event.
        val reportParams: MutableMap<String, Any> = mutableMapOf("params" to JsonUtils.mapToJsonString(requestParams.params))
        trackEvent("kmm_upload_record_file", reportParams)
        KMMHttpClient.uploadFile(requestParams, object : ResponseCallback{
            override fun onSuccess(response: String) {
                reportParams["result"] = response
                trackEvent("kmm_upload_record_file_result", reportParams)
                LogUtils.d(TAG, "uploadRecordFile response = $response")
                // Any `SerializationException` turns into null, so malformed JSON and schema
                // mismatches both end in code 9202.
                val uploadResponse: Response<UploadResponse>? = try {
                    JsonUtils.getJsonInstance().decodeFromString(
                        Response.serializer(UploadResponse.serializer()), response
                    )
                } catch (e: SerializationException) {
                    e.printStackTrace()
                    null
                }
                if (uploadResponse == null) {
                    callbackAudioResult(
                        STATUS_FAIL,
                        "$failedMessage[9202]", "recordToText"
                    )
                    return
                }
                if (uploadResponse.status != 0) {
                    callbackAudioResult(
                        STATUS_FAIL,
                        "$failedMessage[9203][${uploadResponse.status}]", "recordToText"
                    )
                    return
                }
                val uploadData = uploadResponse.data
                if (uploadData == null) {
                    callbackAudioResult(
                        STATUS_FAIL,
                        "$failedMessage[9204]", "recordToText"
                    )
                    return
                }

                // Re-encoding exists only for the debug log; if it fails, the empty string is
                // logged and the flow continues.
                val uploadResponseJson = try {
                    JsonUtils.getJsonInstance().encodeToString(
                        Response.serializer(UploadResponse.serializer()), uploadResponse
                    )
                } catch (e: SerializationException) {
                    e.printStackTrace()
                    ""
                }
                LogUtils.d(TAG, "uploadResponse = $uploadResponseJson")
                val oss = uploadData.oss
                if (oss == null || oss.isEmpty()) {
                    callbackAudioResult(
                        STATUS_FAIL,
                        "$failedMessage[9205]", "recordToText"
                    )
                    return
                }

                // Success payload: "content" holds the translated text, "sensitive" is whatever
                // the caller passed ("" from `sendTextToServer`), and "fileId" is the oss value
                // from the server.
                callbackAudioResult(
                    STATUS_SUCCESS, Localization.localizationText("lt_android_success_text"), "recordToText", mapOf(
                        "sensitive" to sensitive,
                        "content" to translatedText,
                        "sourceText" to sourceText,
                        "fileId" to oss,
                        "filePath" to filePath
                    )
                )

            }
            override fun onFailure(code: Int, error: String) {
                // The numeric code is stored as a string so the map can be serialized uniformly
                // with the other string entries.
                reportParams["error_code"] = code.toString()
                reportParams["error_message"] = error
                trackEvent("kmm_upload_record_file_result", reportParams)
                LogUtils.d(TAG, "uploadRecordFile onFailure $code,  ${String}")
                callbackAudioResult(
                    STATUS_FAIL,
                    "$failedMessage[9206][$code]", "recordToText"
                )
            }
        })
    }

    /**
     * Posts the recognized text as JSON to the translation URL and routes on `data.code`. The
     * `targetLanguage` field comes from `latestTargetLanguage` at the time the event arrives.
     * Failures use codes 9101–9107 after the localized message.
     */
    private fun sendTextToServer(
        sourceText: String,
        filePath: String,
        fileId: String,
    ) {
        // "os" is 1 on Android and 2 on any other platform. The recognized text is sent under both
        // "content" and "text".
        val params: Map<String, Any?> = mapOf(
            "targetLanguage" to latestTargetLanguage,
            "sid" to userId,
            "content" to sourceText,
            "os" to if (System.platformName() == Platform.android) 1 else 2,
            "game" to GameInfo.getGameCode(),
            "channelId" to GameInfo.getChannelNo(),
            "text" to sourceText
        )

        // Only the tracking copy of the request; the HTTP call uses `params` directly.
        val requestParams: MutableMap<String, String> = mutableMapOf("params" to JsonUtils.mapToJsonString(params))
        trackEvent("kmm_send_text_to_server", requestParams)

        LogUtils.d(TAG, "start sendTextToServer");

        val failedMessage: String = Localization.localizationText("lt_start_record_to_text_failed_msg")
        // The send event has already been tracked at this point, so it is logged even when the URL
        // is missing and the call ends with 9101.
        var translationUrl = AudioConfig.translationUrl
        if (translationUrl.isNullOrEmpty()) {
            callbackAudioResult(
                STATUS_FAIL,
                "$failedMessage[9101]", "recordToText"
            )
            LogUtils.d(TAG, "sendTextToServer failed, url is null")
            return
        }

        KMMHttpClient.postJson(
            RequestParams(
                url = translationUrl,
                params = params,
                isNeedEncrypted = false
            ), object :ResponseCallback{
                override fun onSuccess(response: String) {
                    requestParams["result"] = response;
                    trackEvent("kmm_send_text_to_server_result", requestParams)

                    val translateResponse: Response<TranslateResponse>? = try {
                        JsonUtils.getJsonInstance().decodeFromString(
                            Response.serializer(TranslateResponse.serializer()), response
                        )
                    } catch (e: SerializationException) {
                        e.printStackTrace()
                        null
                    }
                    if (translateResponse == null) {
                        callbackAudioResult(
                            STATUS_FAIL,
                            "$failedMessage[9102]", "recordToText"
                        )
                        LogUtils.d(TAG, "sendTextToServer failed, response is null");
                        return
                    }
                    if (translateResponse.status != 0) {
                        callbackAudioResult(
                            STATUS_FAIL,
                            "$failedMessage[9103][${translateResponse.status}]", "recordToText"
                        )
                        LogUtils.d(TAG, "sendTextToServer failed, status is not 0");
                        return
                    }

                    val data = translateResponse.data
                    if (data == null) {
                        callbackAudioResult(
                            STATUS_FAIL,
                            "$failedMessage[9104]", "recordToText"
                        )
                        return
                    }
                    LogUtils.d(TAG, "sendTextToServer response = $response");
                    val callbackData = mapOf(
                        "sourceText" to sourceText
                    )
                    // Example: code 1 with text "hola" leads to the upload step. Code 2 reports
                    // status "70020" with the text as both content and sensitive. Code 3 reports
                    // "70028" with only sourceText. Code 7 reports "2" with message suffix
                    // [9106][7].
                    when (data.code) {
                        1 -> {
                            val text = data.text
                            // An empty translation reuses status "20", the same status used when
                            // recognition itself returns no text.
                            if (text.isNullOrEmpty()) {
                                callbackAudioResult(
                                    STATUS_TEXT_EMPTY,
                                    "$failedMessage[9105][1]", "recordToText"
                                )
                                return
                            }
                            // Passes the translated text as the upload's content and an empty
                            // sensitive value; the final success callback comes from
                            // `uploadRecordFile`.
                            uploadRecordFile(filePath, sourceText, text, "")
                        }

                        2 -> {
                            callbackAudioResult(
                                STATUS_CONTAINS_SENSITIVE_WORDS, "$failedMessage[9105][2]", "recordToText", mapOf(
                                    "content" to (data.text ?: ""),
                                    "sensitive" to (data.text ?: ""),
                                    "sourceText" to sourceText
                                )
                            )
                        }

                        3 -> {
                            callbackAudioResult(
                                STATUS_CONTAINS_SPECIAL_SENSITIVE_WORDS,
                                "$failedMessage[9105][3]", "recordToText", callbackData
                            )
                        }

                        else -> {
                            callbackAudioResult(
                                STATUS_FAIL,
                                "$failedMessage[9106][${data.code}]", "recordToText", callbackData
                            )
                        }
                    }
                }

                // Transport or HTTP failure; the client's code is appended, e.g. 500 gives
                // [9107][500].
                override fun onFailure(code: Int, error: String) {
                    requestParams["error_message"] = error
                    requestParams["error_code"] = code.toString()
                    trackEvent("kmm_send_text_to_server_result", requestParams)
                    callbackAudioResult(
                        STATUS_FAIL,
                        "$failedMessage[9107][$code]", "recordToText"
                    )
                }
            }
        )
    }

     /**
      * Exposes the log tag used by this object.
      */
     fun getTAG() : String{
        return TAG
    }
    /**
     * Converts native return codes into the status strings used across this object: 0 becomes "1"
     * (success), and any other code is passed through as decimal text, e.g. 1003 gives "1003" and
     * -5 gives "-5".
     */
    private fun mappingResults(code: Int): String{
        return if(code == 0){
            STATUS_SUCCESS
        }else{
            code.toString()
        }
    }

    /**
     * Returns "30" when the switch is closed; "-101", "-102", "-103" or "-104" for a missing
     * appId, key, openId or userId; otherwise the mapped native result. The checks run in that
     * order, so only the first missing value is reported.
     */
    fun initAudio(openId:String): String{
        val appId = AudioConfig.appId
        val key = AudioConfig.key
        LogUtils.d(TAG, "init openId = $openId, appId = $appId")

        if (isConfigClosed()) {
            LogUtils.d(TAG, "init failed, openSwitch is closed")
            trackEvent("kmm_init_audio", mapOf("error_message" to "openSwitch is closed"))
            return STATUS_FEATURE_NOT_SUPPORTED
        }

        // "params" carries the openId so the init events can be matched to the caller.
        val requestParams: MutableMap<String, String> = mutableMapOf(
            "txAppId" to (appId ?: ""),
            "params" to openId
        )
        trackEvent("kmm_init_audio", requestParams)

        if(appId.isNullOrEmpty()){
            LogUtils.d(TAG, "init failed, appId is null")
            requestParams["error_message"] = "init failed, appId is null"
            trackEvent("kmm_init_audio_result", requestParams)
            return "-101"
        }

        if (key.isNullOrEmpty()) {
            LogUtils.d(TAG, "init failed, key is null")
            requestParams["error_message"] = "init failed, key is null"
            trackEvent("kmm_init_audio_result", requestParams)
            return "-102"
        }

        // `openId` is a non-null String, so this test only catches the empty string.
        if(openId.isNullOrEmpty()){
            LogUtils.e(TAG, "init failed, params is null, params = $openId")
            requestParams["error_message"] = "init failed, openId is null"
            trackEvent("kmm_init_audio_result", requestParams)
            return "-103"
        }

        // Stored before the userId check, so a "-104" return still leaves the new openId in place.
        this.openId = openId

        userId = UserManager.loggedInUser()?.userid
        if (userId.isNullOrEmpty()) {
            LogUtils.e(TAG, "init failed, userId is null, userId: $userId")
            requestParams["error_message"] = "init failed, userId is null"
            trackEvent("kmm_init_audio_result", requestParams)
            return "-104"
        }

        var ret = TXAudioManager.init(appId, openId)
        requestParams["result"] = "init:$ret"
        trackEvent("kmm_init_audio_result", requestParams)
        LogUtils.d(TAG, "init ret = $ret")
        // Authentication runs only when init returns 0 or 1003, and `ret` is then replaced, so the
        // returned value reflects authentication. Example: init 1003 and auth 0 returns "1"; init
        // 1003 and auth 7 returns "7". Any other init code is returned as it is.
        if(ret == 0 || ret == 1003){
            ret = TXAudioManager.genAndApplyAuthBuffer(appId,key,openId,null)
            requestParams["auth_result"] = "auth:$ret"
            trackEvent("kmm_gen_and_apply_auth", requestParams)
            // Applied whenever authentication was attempted, whether or not it succeeded.
            TXAudioManager.setMaxMessageLength(55000)
            LogUtils.d(TAG, "authRet = $ret")
            if(ret == 0){
                // `audioCallback` is registered only after authentication succeeds; without it,
                // events 5006 and 5004 never reach this object, so no recognition or playback
                // results arrive.
                TXAudioManager.setCallback(audioCallback)
            }
        }
        return mappingResults(ret)
    }

    /**
     * Passing null clears the completion, which silences all later results and blocks starting and
     * stopping recordings.
     */
    fun setAudioCallback(complete: ((String) -> Unit)?): Unit{
        this.audioCompletion = complete
    }

    /**
     * Clears the ids and target language before the native teardown. The completion is kept, so a
     * later `initAudio` does not require `setAudioCallback` again.
     */
    fun unInit(): String{

        if (isConfigClosed()) {
            LogUtils.d(TAG, "unInit failed, openSwitch is closed")
            trackEvent("kmm_uninit_audio", mapOf("error_message" to "openSwitch is closed"))
            return STATUS_FEATURE_NOT_SUPPORTED
        }

        userId = ""
        openId = ""
        latestTargetLanguage = null
        val ret = TXAudioManager.unInit()
        trackEvent("kmm_uninit_audio", mapOf("result" to "unInit:" + ret.toString()))
        LogUtils.e(TAG, "unInit ret = $ret")
        return mappingResults(ret)
    }

    /**
     * Unlike start and stop, this does not require a registered completion, and it reports only
     * through its return value.
     */
    fun cancelRecordToText(): String{
        if (isConfigClosed()) {
            LogUtils.d(TAG, "cancelRecordToText failed, openSwitch is closed")
            trackEvent("kmm_cancel_recording", mapOf("error_message" to "cancelRecordToText failed, openSwitch is closed"))
            return STATUS_FEATURE_NOT_SUPPORTED
        }

        val ret = TXAudioManager.cancelRecording()
        trackEvent("kmm_cancel_recording", mapOf("result" to ret))
        LogUtils.d(TAG, "cancelRecordToText ret = $ret")
        return mappingResults(ret)
    }

    /**
     * Results arrive asynchronously under method "playRecord": switch closed 9032, empty URL 9033,
     * download failure 9034, and the playback outcome later through event 5004. The start event is
     * tracked before any check, so it is logged even for calls that are rejected.
     */
    fun playRecord(fileUrl: String?){
        LogUtils.d(TAG, "invoke playRecord fileUrl = $fileUrl")
        val failedMsg = Localization.localizationText("lt_android_fail_text")
        trackEvent("kmm_start_play_record", mapOf("params" to ("filePath:$fileUrl")))
        if (isConfigClosed()) {
            LogUtils.d(TAG, "playRecord failed, openSwitch is false")
            trackEvent("kmm_start_play_record_result", mapOf("error_message" to "playRecord failed, openSwitch is false"))
            callbackAudioResult(STATUS_FAIL, "$failedMsg[9032]", "playRecord")
            return
        }

        if (fileUrl.isNullOrEmpty()) {
            LogUtils.e(TAG, "playRecord failed, filePath is null")
            trackEvent("kmm_start_play_record_result", mapOf("error_message" to "playRecord failed, filePath is null"))
            callbackAudioResult(
                STATUS_FAIL,
                "$failedMsg[9033]", "playRecord"
            )
            return
        }

        // The cache key is only the URL's last segment: a URL ending in "/abc.ptt" maps to the
        // download directory plus "/abc.ptt". Two different URLs that share a last segment
        // therefore share one cached file.
        val fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1, fileUrl.length)
        val fileSavePath = TXAudioManager.downloadFileDirectory + "/" + fileName
        // Any existing file at that path is played without downloading it again.
        if(FileHelper.isExist(fileSavePath)){
            LogUtils.d(TAG, "direct playRecord when filePath exist")
            playRecordWithOriginalVoiceType(fileSavePath)
        }else{
            // The parent directory must exist before the download writes there; the result of
            // creating it is only logged.
            val dirCreateResult = FileHelper.createParentDirIfNotExist(fileSavePath)
            LogUtils.d(TAG, "$fileSavePath is not exists, start downloadRecordFile, create dir if not exist :$dirCreateResult")
            downloadRecordFile(fileUrl, fileSavePath)
        }

    }

    /**
     * Writes the file at `recordUrl` to `fileSavePath`, then plays it on success; the response
     * body itself is ignored.
     */
    private fun downloadRecordFile(recordUrl:String, fileSavePath:String){
        trackEvent("kmm_download_when_play_record", mapOf("params" to ("recordUrl:$recordUrl, fileSavePath:$fileSavePath")))
        LogUtils.d(TAG, "downloadRecordFile filePath = $fileSavePath, recordUrl = $recordUrl")
        val params: Map<String, String> = emptyMap()
        KMMHttpClient.downloadFile(RequestParams(
            recordUrl,
            fileSavePath,
            params = params
        ), object :ResponseCallback{
            override fun onSuccess(response: String) {
                playRecordWithOriginalVoiceType(fileSavePath)
                trackEvent("kmm_download_when_play_record_result", mapOf("result" to ("success, fileSavePath:$fileSavePath")))

            }
            override fun onFailure(code: Int, error: String) {
                LogUtils.e(TAG, "downloadRecordFile onFailure code = $code")
                val failedMessage: String = Localization.localizationText("lt_android_fail_text")
                callbackAudioResult(
                    STATUS_FAIL, "$failedMessage[9034]", "playRecord"
                )
                trackEvent("kmm_download_when_play_record_result", mapOf("error_message" to error, "error_code" to code))
            }
        })

    }

    /**
     * Plays with the original-sound voice type by default. A non-zero start result is only tracked
     * and sends no completion here, so callers otherwise learn the outcome only through event
     * 5004.
     */
    private fun playRecordWithOriginalVoiceType(filePath: String?, voiceType: Int = VoiceType.ITMG_VOICE_TYPE_ORIGINAL_SOUND) {
        val playRecordedFileRet = TXAudioManager.playRecordedFile(filePath ?: "",voiceType)
        LogUtils.d(TAG, "invoke TXAudioManager#playRecordedFile\uff1a$filePath, result = $playRecordedFileRet")
        if(playRecordedFileRet != 0){
            trackEvent("kmm_start_play_record_result", mapOf("error_message" to ("play record failed, result:$playRecordedFileRet")))
        }
    }

    /**
     * Returns nothing on success; the recognized result comes later through event 5006.
     * Synchronous failures report "30" for a closed switch (9000) or a missing completion (9001),
     * "3" for denied permission, and "2" with [9002][code] when the native start fails.
     */
    fun startRecordToText(targetLanguage:String?){

        val failedMessage = Localization.localizationText("lt_start_record_to_text_failed_msg")

        if (isConfigClosed()) {
            LogUtils.d(TAG, "startRecordToText failed, openSwitch is false")
            trackEvent("kmm_start_recording", mapOf("error_message" to "startRecordToText failed, openSwitch is false"))
            callbackAudioResult(
                STATUS_FEATURE_NOT_SUPPORTED,
                "$failedMessage[9000]", "recordToText"
            )
            return
        }

        // Stored before the completion check, so a start rejected for a missing completion still
        // changes the language used by any recognition still pending.
        latestTargetLanguage = targetLanguage

        if (audioCompletion == null){
            LogUtils.e(TAG, "startRecordToText failed, callback is null")
            trackEvent("kmm_start_recording", mapOf("error_message" to "startRecordToText failed, callback is null"))
            callbackAudioResult(
                "30",
                "$failedMessage[9001]", "recordToText"
            )
            return
        }

        val requestParams: MutableMap<String, String> = mutableMapOf(
            "target_language" to (targetLanguage ?: "")
        )
        trackEvent("kmm_start_recording", requestParams)

        // Recording starts only inside the grant branch of this permission callback.
        PermissionUtils.requestPermission("microphone"){ granted ->
            if(granted){
                val basePath = TXAudioManager.recordFileDirectory
                // The file name joins userId, openId and the current milliseconds, e.g. userId
                // "u1", openId "o1" and 123 give "u1_o1_123.ptt"; a null userId appears as "null".
                val path = "$basePath/${userId}_${openId}_${System.currentTimeMillis()}.ptt"
                val ret = TXAudioManager.startRecordingWithStreamingRecognition(path)
                requestParams["result"] = "startRet:$ret"
                trackEvent("kmm_start_recording_result", requestParams)
                LogUtils.d(TAG, "startRecordToText ret = $ret, path = $path")
                if(ret != 0){
                    callbackAudioResult(STATUS_FAIL, "$failedMessage[9002][$ret]", "recordToText")
                }
            }else{
                LogUtils.d(TAG, "start recording failed, permission denied")
                requestParams["error_message"] = "permission denied"
                trackEvent("kmm_start_recording_result", requestParams)
                callbackAudioResult(STATUS_NO_RECORD_PERMISSION, Localization.localizationText("lt_permission_tips_record_audio"), "recordToText")
            }
        }

    }

    /**
     * True for null, "", "0" or any value other than exactly "1". Every public entry point checks
     * this first.
     */
    private fun isConfigClosed(): Boolean {
        return (AudioConfig.openSwitch != SWITCH_OPEN) or AudioConfig.openSwitch.isNullOrEmpty()
    }

    /**
     * Returns "30" when the switch is closed and "5" when no completion is set; otherwise the
     * mapped native stop result. The recognition text still arrives later through event 5006.
     */
    fun stopRecordToText() : String{
        if (isConfigClosed()) {
            LogUtils.d(TAG, "stopRecordToText failed, openSwitch is closed")
            trackEvent("kmm_stop_recording", mapOf("error_message" to "stopRecordToText failed, openSwitch is closed"))
            return STATUS_FEATURE_NOT_SUPPORTED
        }

        if (audioCompletion == null){
            LogUtils.e(TAG, "callback is null")
            trackEvent("kmm_stop_recording", mapOf("error_message" to "callback is null"))
            return STATUS_CALLBACK_NOT_SET
        }

        val ret = TXAudioManager.stopRecording()
        trackEvent("kmm_stop_recording", mapOf("result" to ret))
        LogUtils.d(TAG, "stopRecordToText ret = $ret")
        return mappingResults(ret)
    }

    /**
     * Registered by `initAudio` only after authentication succeeds. It handles 5006, which
     * continues the record-to-text chain, and 5004, which ends playback; other event types are
     * only used to build the tracking map and are then ignored.
     */
    private val audioCallback = object: AudioCallback {
        override fun onEvent(type: Int, data: Map<String, Any?>) {
            // Stores the event data as JSON, or "" when it is null or empty, so every tracked
            // event carries the raw payload.
            val reportParams: MutableMap<String, Any> = mutableMapOf(
                "result" to if(data.isNullOrEmpty()) "" else JsonUtils.mapToJsonString(data)
            )
            when(type){
                // streaming recognition complete
                5006 -> {
                    LogUtils.d(TAG, "onEvent STREAMINGRECOGNITION_COMPLETE, data = $data")
                    trackEvent("kmm_streaming_recognition_complete", reportParams)
                    var status = STATUS_FAIL;
                    val failedMessage = Localization.localizationText("lt_start_record_to_text_failed_msg")
                    if(data.isNullOrEmpty()){
                        callbackAudioResult(status, "$failedMessage[9010]", "recordToText")
                        return
                    }

                    // Missing keys fall back to result 6999 and empty strings; present values are
                    // cast directly to Int or String.
                    val result = if (data.containsKey("result")) data["result"] as Int else 6999
                    val content = if (data.containsKey("content")) data["content"] as String else ""
                    val text = if (data.containsKey("text")) data["text"] as String else ""
                    val filePath = if (data.containsKey("file_path")) data["file_path"] as String else ""
                    val fileId = if (data.containsKey("file_id")) data["file_id"] as String else ""

                    LogUtils.d(TAG, "onEvent result = $result, content = $content, text = $text, filePath = $filePath, fileId = $fileId")
                    // Maps the native result to a status: 4103 gives "6", 32786 gives "4", and
                    // every other code keeps "2". Example: 4103 reports status "6" with
                    // [9011][4103]. Result 0 sets "2" but is never reported, because it continues
                    // below.
                    when (result) {
                        0 -> {
                            status = STATUS_FAIL
                        }

                        4103 -> {
                            status = STATUS_RECORDING_TIME_TOO_SHORT
                        }

                        32786 -> {
                            status = STATUS_REPEAT_RECORDING
                        }
                    }

                    if(result != 0){
                        callbackAudioResult(status, "$failedMessage[9011][$result]", "recordToText")
                        return
                    }

                    // Checked in order: text, then filePath, then fileId. Only the first empty
                    // value is reported, and empty text uses status "20".
                    if (text.isEmpty()) {
                        callbackAudioResult(
                            STATUS_TEXT_EMPTY,
                            "$failedMessage[9012]", "recordToText"
                        )
                        return
                    }

                    if (filePath.isEmpty()) {
                        callbackAudioResult(
                            STATUS_FAIL,
                            "$failedMessage[9013]", "recordToText"
                        )
                        return
                    }

                    if (fileId.isEmpty()) {
                        callbackAudioResult(
                            STATUS_FAIL,
                            "$failedMessage[9014]", "recordToText"
                        )
                        return
                    }

                    LogUtils.d(TAG, "\u8bc6\u522b\u6210\u529f, text = $text")
                    // Continues the chain with the recognized text; `filePath` is needed later for
                    // the upload step.
                    sendTextToServer(text, filePath, fileId)
                }

                // recorded file playback complete
                5004 -> {
                    // Playback finished: result 0 reports status "1" with the success text, and a
                    // non-zero result reports "2" with [9039][result]. Empty data reports 9038.
                    LogUtils.d(TAG, "onEvent PTT_PLAY_COMPLETE, data = $data")
                    trackEvent("kmm_ptt_play_complete", reportParams)

                    val failureMessage = Localization.localizationText("lt_android_fail_text")
                    if(data.isNullOrEmpty()){
                        callbackAudioResult(STATUS_FAIL, "$failureMessage[9038]", "playRecord")
                        reportParams["error_message"] = "data is null"
                        trackEvent("kmm_start_play_record_result", reportParams)
                        return
                    }

                    val result = if (data.containsKey("result")) data["result"] as Int else 6999
                    if(result != 0){
                        callbackAudioResult(STATUS_FAIL, "$failureMessage[9039][$result]", "playRecord")
                        // Stored as an Int, which the `Map<String, Any>` type allows, unlike the
                        // string-only maps used elsewhere.
                        reportParams["error_code"] = result
                        trackEvent("kmm_start_play_record_result", reportParams)
                        return
                    }

                    callbackAudioResult(STATUS_SUCCESS, Localization.localizationText("lt_android_success_text"), "playRecord")
                    reportParams["result"] = "Success"
                    trackEvent("kmm_start_play_record_result", reportParams)
                }
            }
        }
    }

    /**
     * The only path to the host app: it wraps status, message, method and optional string data in
     * a `CallbackResult` and passes its JSON to the completion. If encoding fails the completion
     * receives "", and with no completion set the result is dropped.
     */
    fun callbackAudioResult(status: String, message: String, method: String, data: Map<String, String>? = null) {
        val audioResult = CallbackResult(
            status = status,
            message = message,
            method = method,
            data = data
        )
        // Copying the mutable property into a local val lets Kotlin smart-cast it to non-null, and
        // ensures the same function that was checked is the one invoked.
        val audioCompletion = audioCompletion
        if (audioCompletion != null){
            val resultJson = try {
                JsonUtils.getJsonInstance().encodeToString(CallbackResult.serializer(), audioResult)
            } catch (e: SerializationException) {
                e.printStackTrace()
                ""
            }
            audioCompletion(resultJson)
        }
    }

    /**
     * Null params are logged as an empty JSON object but passed to `EventReporter` as null.
     */
    private fun trackEvent(eventName: String, eventParams: Map<String, Any>? = null) {
        LogUtils.d(TAG, "eventName:$eventName, params:${JsonUtils.mapToJsonString(eventParams ?: mapOf())}")
        EventReporter.reportEvent(eventName, eventParams)
    }


}
