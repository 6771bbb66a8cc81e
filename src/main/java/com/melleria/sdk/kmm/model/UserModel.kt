/*
 * Holds one user's account record, including password and third-party login details, as mutable
 * serializable values.
 */
package com.melleria.sdk.kmm.model

import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding needs every key, even for nullable fields, unless the
 * Json settings relax this.
 */
@Serializable
data class UserModel (
    var userid:String,          //用户id
    var username:String,        //用户账号
    var userpwd:String?,        //用户密码
    var token:String,           //用户token
    var bind:String,            //用户绑定状态
    var timestamp:String,       //时间戳

    //第三方登录用户
    var type:String?,           //第三方登录方式
    var thirdUserID:String?,    //第三方登录用户ID
    var thirdImageUrl:String?,  //第三方登录用户头像
    var email:String?,          //邮箱

)
