/*
 * Signs an order by hashing its fields plus an AesUtil value with MD5, in lowercase.
 */
package com.melleria.sdk.kmm.utils

import com.melleria.base.utils.AesUtil
import com.melleria.base.utils.MD5Util
import java.util.Locale

object SignUtils {

    fun createOrderSign(data: Array<String>): String {
        // Fields are joined with no separator, so ["ab","c"] and ["a","bc"] give the same
        // signature.
        val str = data.joinToString(separator = "") +  AesUtil.G1()
        return MD5Util.md5Encode32(str).lowercase(Locale.getDefault())
    }

}
