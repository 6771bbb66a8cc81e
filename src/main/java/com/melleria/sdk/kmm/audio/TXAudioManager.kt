/*
 * Wraps the ITMGContext voice engine for push-to-talk recording, playback and streaming
 * recognition. init starts EnginePollHelper's poll loop and unInit stops it. setCallback turns
 * engine events into numeric codes and extras maps for an AudioCallback, and the other methods
 * forward to the engine's ptt interface and return its integer result.
 */
package com.melleria.sdk.kmm.audio

import android.content.Context
import android.content.Intent

import com.gme.TMG.ITMGContext
import com.gme.TMG.ITMGContext.ITMG_MAIN_EVENT_TYPE
import com.gme.av.sig.AuthBuffer
import com.melleria.base.BaseManager
import com.melleria.sdk.kmm.utils.LogUtils

object TXAudioManager {
    val TAG: String = TXAudioManager::class.java.simpleName
    /**
     * Created on first access, so the host context must already be available when any method here
     * first runs.
     */
    val gmeCtx: ITMGContext by lazy {
        //获取sdk
        ITMGContext.GetInstance(BaseManager.getInstance().hostContext)
    }
    private val context: Context
        get() = BaseManager.getInstance().hostContext
    /**
     * Built fresh on each access from the host's internal files directory; the folders are not
     * created here.
     */
    val recordFileDirectory: String
        get() = context.filesDir.absolutePath + "/record/gme"
    val downloadFileDirectory: String
        get() = context.filesDir.absolutePath + "/download_record"

    fun setCallback(audioCallback: AudioCallback) {
        gmeCtx.SetTMGDelegate(object : ITMGContext.ITMGDelegate() {
            override fun OnEvent(type: ITMG_MAIN_EVENT_TYPE?, data: Intent?) {
                LogUtils.d(TAG, "original OnEvent: $type")
                // Only three engine event types map to codes, for example PTT play complete
                // becomes 5004; all others yield null.
                val event: Int? = type?.let {
                    when (it) {
                        ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_PLAY_COMPLETE -> {
                            5004
                        }

                        ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_STREAMINGRECOGNITION_COMPLETE -> {
                            5006
                        }

                        ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_STREAMINGRECOGNITION_IS_RUNNING -> {
                            5007
                        }

                        else -> null
                    }
                }
                // Every extra in the intent is copied under its own key; a missing intent or
                // bundle leaves the map empty.
                val map = mutableMapOf<String, Any?>()
                data?.let {
                    it.extras?.let { bundle ->
                        bundle.keySet()?.forEach { key ->
                            map[key] = bundle.get(key)
                        }
                    }
                }

                // Unmapped event types are logged above but never forwarded to the callback.
                event?.let {
                    audioCallback.onEvent(it, map)
                }

            }
        })
    }

    /**
     * 初始化
     * @param appId 腾讯cloud appid
     * @param openId openId
     */
    fun init(appId: String, openId: String): Int {
        val ret = gmeCtx.Init(appId, openId)
        LogUtils.d(TAG, "Init: $appId, $openId ret:$ret")
        gmeCtx.SetLogLevel(2, 2)
        // Polling starts whatever ret is, so a failed Init still leaves the timer running until
        // unInit.
        EnginePollHelper.startTimer()
        return ret
    }

    /**
     * 回收资源
     */
    fun unInit(): Int {
        // Stops polling before the engine is torn down.
        EnginePollHelper.stopTimer()
        return gmeCtx.Uninit()
    }

    fun genAndApplyAuthBuffer(
        appId: String,
        key: String,
        openId: String,
        roomId: String?
    ): Int {
        // A null or empty roomId falls back to room "0"; appId must parse as an Int or toInt
        // throws NumberFormatException, and a null buffer makes !! throw.
        val authbuffer: ByteArray = if (roomId.isNullOrEmpty()) {
            AuthBuffer.getInstance()
                .genAuthBuffer(appId.toInt(), "0", openId, key)!!
        } else {
            AuthBuffer.getInstance()
                .genAuthBuffer(appId.toInt(), roomId, openId, key)!!
        }

        // Returns the engine's code for applying the generated buffer to PTT.
        return gmeCtx.GetPTT().ApplyPTTAuthbuffer(authbuffer)

    }

    fun setMaxMessageLength(length: Int): Int {
        return gmeCtx.GetPTT().SetMaxMessageLength(length)
    }

    fun startRecordingWithStreamingRecognition(recordPath: String): Int {
        return gmeCtx.GetPTT().StartRecordingWithStreamingRecognition(recordPath)
    }

    fun cancelRecording(): Int {
        return gmeCtx.GetPTT().CancelRecording()
    }

    fun stopRecording(): Int {
        return gmeCtx.GetPTT().StopRecording()
    }

    fun playRecordedFile(filePath: String, voiceType: Int): Int {
        return gmeCtx.GetPTT().PlayRecordedFile(filePath, voiceType)
    }

}
