/*
 * Receives one request's outcome: response text, or a failure code and message.
 */
package com.melleria.sdk.kmm.http

interface ResponseCallback {
    fun onSuccess(response: String)
    fun onFailure(code: Int, error: String)
}
