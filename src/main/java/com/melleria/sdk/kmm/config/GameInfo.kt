/*
 * Reads the game's basic identity fields from the config service and returns them unchanged.
 */
package com.melleria.sdk.kmm.config

import com.melleria.base.ConfigService
import com.melleria.base.entity.GameConfig

/**
 * 游戏基础信息
 */
object GameInfo {
    /**
     * Lazy, so the config service is queried on the first getter call and that GameConfig is
     * reused afterwards.
     */
    val gameInfo: GameConfig by lazy {
        ConfigService.getService().gameInfo
    }

    fun getGameCode(): String {
        return gameInfo.game
    }

    fun getGameName(): String {
        return gameInfo.gameName
    }

    fun getMedia(): String {
        return gameInfo.media
    }

    fun getSdkVer(): String {
        return gameInfo.sdkVer
    }

    fun getChannelNo(): String {
        return gameInfo.channel
    }

    fun getDefaultLanguage(): String {
        return ""
    }

    fun getOrientation(): String {
        return ""
    }

    fun getConfigRequestTimeout(): String {
        return ""
    }
}
