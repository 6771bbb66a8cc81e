package com.melleria.sdk.kmm.utils

import com.melleria.base.utils.AesUtil

/// Android实现
actual object AesUtils {
    actual fun encodeCBC(data: String): String {
        return AesUtil.aesEncrypt(data)
    }

    actual fun decodeCBC(data: String): String {
        return AesUtil.aesDecrypt(data)
    }

    actual fun encodeECB(data: String) : String {
        return ""
    }

    actual fun decodeECB(data: String) : String {

        return ""
    }
}
