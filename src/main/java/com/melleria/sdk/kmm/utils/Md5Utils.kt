package com.melleria.sdk.kmm.utils

import com.melleria.base.utils.MD5Util

object Md5Utils {
    /**
     * 32 lower-case hex digits of the UTF-8 input.
     */
    fun md5(input: String): String = MD5Util.getMd5(input)
}
