package com.melleria.sdk.kmm.model

import kotlinx.serialization.Serializable

/**
 * Epic 验证返回实体类
 *
 */
@Serializable
data class EpicVerifyResponse (
    /**
     * 状态码
     */
    var status: String = "0",
    /**
     * 消息
     */
    var message: String = "",
    /**
     * 数据
     */
    var data: EpicVerifyModel = EpicVerifyModel()
)
