/*
 * String event names and payload keys for audio events, all prefixed kmm_; many request events
 * have a matching name ending in _result for the reply.
 */
package com.melleria.sdk.kmm.audio

object Event {
    /**
     * Keys used inside an event's payload.
     */
    const val PARAMS = "params"
    const val PARAM_RESULT = "result"

    /**
     * Keys for the error code and message in a reply.
     */
    const val PARAM_ERROR_CODE = "error_code"
    const val PARAM_ERROR_MESSAGE = "error_message"
    const val EVNET_PTT_PLAY_COMPLETE = "kmm_ptt_play_complete"
    /**
     * Request names and their _RESULT counterparts differ only by that suffix, so keep each pair
     * in step when renaming.
     */
    const val EVENT_INIT_AUDIO = "kmm_init_audio"
    const val EVENT_INIT_AUDIO_RESULT = "kmm_init_audio_result"
    const val EVENT_UNINIT_AUDIO = "kmm_uninit_audio"
    const val EVENT_APPLY_AUTH = "kmm_gen_and_apply_auth"
    const val EVENT_START_RECORDING = "kmm_start_recording"
    const val EVENT_START_RECORDING_RESULT = "kmm_start_recording_result"
    const val EVENT_CANCEL_RECORDING = "kmm_cancel_recording"
    const val EVENT_STOP_RECORDING = "kmm_stop_recording"
    const val EVENT_PLAY_RECORD = "kmm_start_play_record"
    const val EVENT_PLAY_RECORD_RESULT = "kmm_start_play_record_result"
    const val EVENT_DOWNLOAD_WHEN_PLAY_RECORD = "kmm_download_when_play_record"
    const val EVENT_DOWNLOAD_WHEN_PLAY_RECORD_RESULT =
        "kmm_download_when_play_record_result"
    const val EVENT_UPLOAD_RECORD_FILE = "kmm_upload_record_file"
    const val EVENT_UPLOAD_RECORD_FILE_RESULT = "kmm_upload_record_file_result"
    const val EVENT_STREAMINGRECOGNITION_COMPLETE =
        "kmm_streaming_recognition_complete"
    const val EVENT_SEND_TEXT_TO_SERVER = "kmm_send_text_to_server"
    const val EVENT_SEND_TEXT_TO_SERVER_RESULT =
        "kmm_send_text_to_server_result"
}
