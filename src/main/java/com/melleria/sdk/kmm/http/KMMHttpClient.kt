/*
 * Connects shared request descriptions to the HttpUtils builders for JSON posts, multipart uploads
 * and file downloads. Each method reads a RequestParams, configures a builder and enqueues it. It
 * then maps the library's callbacks onto the two outcomes of ResponseCallback. The object holds no
 * state, so calls need no order, and every result arrives only through the callback.
 */
package com.melleria.sdk.kmm.http

import com.melleria.base.utils.AesUtil
import com.melleria.sdk.framework.base.GsonUtils
import com.melleria.sdk.http.Call
import com.melleria.sdk.http.DownloadCallback
import com.melleria.sdk.http.HttpUtils
import com.melleria.sdk.http.Response
import com.melleria.sdk.http.callback.StringCallback
import com.melleria.sdk.log.MLog
import java.net.HttpURLConnection

object KMMHttpClient {
    fun postJson(requestParams: RequestParams, callback: ResponseCallback) {
        val json = GsonUtils.toJson(
            requestParams.params
        )
        // With isNeedEncrypted, the AES output of the JSON text is sent as the body; otherwise the
        // plain JSON is sent. The log shows the body as sent.
        val jsonStr = if (requestParams.isNeedEncrypted) AesUtil.encrypt(json) else json
        MLog.d("${requestParams.url}, postJson: $jsonStr")
        // Null headers become an empty map, so the builder always receives a map.
        HttpUtils.postJson()
            .url(requestParams.url)
            .json(jsonStr)
            .headers(requestParams.headers ?: emptyMap())
            .enqueue(object : StringCallback() {
                override fun onSuccess(response: String?) {
                    // A null or empty body counts as a failure with code -10, so onSuccess only
                    // ever receives non-empty text.
                    if (response.isNullOrEmpty()) {
                        callback.onFailure(-10, "response is empty")
                    } else {
                        callback.onSuccess(response)
                    }
                }

                // The library's error code passes through unchanged; a missing throwable message
                // becomes "unknown".
                override fun onFail(errCode: Int, t: Throwable?) {
                    callback.onFailure(errCode, t?.message ?: "unknown")
                }
            })
    }

    /**
     * Sends params as form fields, with the file at filePath under fileName, unencrypted; the
     * empty-body rule matches postJson.
     */
    fun uploadFile(requestParams: RequestParams, callback: ResponseCallback) {
        HttpUtils.upload()
            .url(requestParams.url)//覆盖URL
            .params(requestParams.params)//添加表单字段
            .headers(requestParams.headers ?: emptyMap())
            .uploadFilePath(requestParams.filePath)// 设置需要上传的文件
            .uploadFileName(requestParams.fileName)// 设置上传时的文件名
            .enqueue(object : StringCallback() {
                override fun onSuccess(response: String?) {
                    if (response.isNullOrEmpty()) {
                        callback.onFailure(-10, "response is empty")
                    } else {
                        callback.onSuccess(response)
                    }
                }

                override fun onFail(errCode: Int, t: Throwable?) {
                    callback.onFailure(errCode, t?.message ?: "unknown")
                }
            })
    }

    /**
     * Writes the body to filePath; on success the callback receives the saved path rather than
     * response text.
     */
    fun downloadFile(requestParams: RequestParams, callback: ResponseCallback) {
        HttpUtils.download()
            .url(requestParams.url)
            .fileSavePath(requestParams.filePath)
            .enqueue(object : DownloadCallback {
                // Progress is ignored, so callers hear only about completion.
                override fun onProgress(
                    progress: Int,
                    total: Long,
                    current: Long,
                    done: Boolean
                ) {}

                // Transport failures carry no HTTP status, so -10 is reported instead.
                override fun onFailure(call: Call?, e: Throwable?) {
                    callback.onFailure(-10, e?.message ?: "download failed")
                }

                override fun onResponse(call: Call?, response: Response?) {
                    response?.let {
                        // Only status 200 is success; any other status, e.g. 404, becomes the
                        // failure code with the error message appended.
                        if (it.responseCode == HttpURLConnection.HTTP_OK) {
                            callback.onSuccess(it.fileSavePath)
                        } else {
                            callback.onFailure(it.responseCode, "download failed: ${it.error.message ?: ""}")

                        }
                    } ?: callback.onFailure(-10, "response is null")
                }

            })
    }
}
