package com.melleria.sdk.kmm.os

import java.io.File

object FileHelper {
    fun isExist(path: String): Boolean = File(path).exists()

    /**
     * True when the parent directory exists afterwards.
     */
    fun createParentDirIfNotExist(path: String): Boolean {
        val parent = File(path).parentFile ?: return false
        return parent.isDirectory || parent.mkdirs()
    }
}
