/*
 * Holds integer codes for voice-changer effects as named properties on one object, so callers pass
 * a number rather than a label.
 */
package com.melleria.sdk.kmm.audio

/**
 * Codes run consecutively from 0 to 12 with no gaps or duplicates, and 0 keeps the original sound.
 */
object VoiceType {

    /**
     * Original sound.
     */
    val ITMG_VOICE_TYPE_ORIGINAL_SOUND = 0

    /**
     * Loli sound.
     */
    val ITMG_VOICE_TYPE_LOLITA = 1

    /**
     * Uncle voice.
     */
    val ITMG_VOICE_TYPE_UNCLE = 2

    /**
     * Ghost sound.
     */
    val ITMG_VOICE_TYPE_INTANGIBLE = 3

    /**
     * Dead fat boy.
     */
    val ITMG_VOICE_TYPE_DEAD_FATBOY = 4

    /**
     * Heavy metal.
     */
    val ITMG_VOICE_TYPE_HEAVY_MENTAL = 5

    /**
     * Dialect.
     */
    val ITMG_VOICE_TYPE_DIALECT = 6

    /**
     * The cold.
     */
    val ITMG_VOICE_TYPE_INFLUENZA = 7

    /**
     * Caged animals.
     */
    val ITMG_VOICE_TYPE_CAGED_ANIMAL = 8

    /**
     * The heavy machinery.
     */
    val ITMG_VOICE_TYPE_HEAVY_MACHINE = 9

    /**
     * Strong current.
     */
    val ITMG_VOICE_TYPE_STRONG_CURRENT = 10

    /**
     * Kindergarten.
     */
    val ITMG_VOICE_TYPE_KINDER_GARTEN = 11

    /**
     * This is the highest code in the set, 12, and it has no description beside it.
     */
    val ITMG_VOICE_TYPE_HUANG = 12


}
