package com.melleria.sdk.kmm.model

import kotlinx.serialization.Serializable

/**
 * 创建订单返回实体类
 *
 */
@Serializable
data class OrderResponse (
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
    var data: CreateOrderModel? = null
)
