/*
 * Describes one request for KMMHttpClient; url and params are required, and the rest have
 * defaults.
 */
package com.melleria.sdk.kmm.http

data class RequestParams(
    val url: String,
    val filePath: String? = null,
    val fileName: String? = null,
    val isNeedEncrypted: Boolean = false,
    val json: String? = null,
    val connectTimeOut: Int = 5000,
    val readTimeOut: Int = 5000,
    val params: Map<String, Any?>,
    val headers: Map<String, String>? = null,
)
