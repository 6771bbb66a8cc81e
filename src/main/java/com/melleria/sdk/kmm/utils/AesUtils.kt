/*
 * Exposes string encode and decode calls for CBC and ECB; the CBC pair passes the input straight
 * to AesUtil and returns its result.
 */
package com.melleria.sdk.kmm.utils

import com.melleria.base.utils.AesUtil

/// Android实现
object AesUtils {
    fun encodeCBC(data: String): String {
        return AesUtil.aesEncrypt(data)
    }

    fun decodeCBC(data: String): String {
        return AesUtil.aesDecrypt(data)
    }

    fun encodeECB(data: String) : String {
        return ""
    }

    fun decodeECB(data: String) : String {

        return ""
    }
}
