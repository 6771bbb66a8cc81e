/*
 * Calls the voice engine's Poll on the main thread about every 33 ms; the runnable reposts itself,
 * so polling continues until stopTimer removes it.
 */
package com.melleria.sdk.kmm.audio

import android.os.Handler
import android.os.Looper

import com.gme.TMG.ITMGContext

object EnginePollHelper {
    val handler = Handler(Looper.getMainLooper())

    var pollEnabled = true

    val runnable = object : Runnable {
        override fun run() {
            if (pollEnabled && ITMGContext.GetInstance(null) != null) {
                ITMGContext.GetInstance(null).Poll()
            }
            // Reposts even when polling is disabled, so clearing pollEnabled pauses Poll without
            // ending the loop.
            handler.postDelayed(this, 33L)
        }
    }

    fun startTimer() {
        handler.postDelayed(runnable, 33L)
    }

    fun stopTimer() {
        handler.removeCallbacks(runnable)
    }
}
