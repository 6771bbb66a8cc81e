/*
 * Status codes, method names and result-map keys for the audio layer, all held as strings.
 */
package com.melleria.sdk.kmm.audio

const val METHOD_RECORD_TO_TEXT = "recordToText"
const val METHOD_PLAY_RECORD = "playRecord"

/**
 * 成功
 */
const val STATUS_SUCCESS = "1"

/**
 * 失败
 */
const val STATUS_FAIL = "2"

/**
 * 无录音权限
 */
const val STATUS_NO_RECORD_PERMISSION = "3"

/**
 * 重复录音
 */
const val STATUS_REPEAT_RECORDING = "4"

/**
 * 未设置回调
 */
const val STATUS_CALLBACK_NOT_SET = "5"

/**
 * 录音时间太短
 */
const val STATUS_RECORDING_TIME_TOO_SHORT = "6"

/**
 * Status codes are strings rather than ints, so callers must compare them as text.
 */
const val STATUS_CONTAINS_SENSITIVE_WORDS = "70020"

/**
 * 不支持的功能
 */
const val STATUS_FEATURE_NOT_SUPPORTED = "30"

const val STATUS_CONTAINS_SPECIAL_SENSITIVE_WORDS = "70028"

/**
 * 文本为空
 */
const val STATUS_TEXT_EMPTY = "20"

const val SWITCH_OPEN = "1"

/**
 * Key names for entries in result maps.
 */
const val KEY_CONTENT = "content"
const val KEY_SOURCE_TEXT = "sourceText"
const val KEY_FILE_ID = "fileId"
const val KEY_SENSITIVE = "sensitive"
const val KEY_FILE_PATH = "filePath"
