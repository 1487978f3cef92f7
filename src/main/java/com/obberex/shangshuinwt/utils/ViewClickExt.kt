package com.obberex.shangshuinwt.utils

import android.os.SystemClock
import android.view.View

/**
 * Sets a click action that drops taps coming within [time] ms of the last one it let through.
 */
fun <T : View> T.clickWithTrigger(time: Long = 600, block: (T) -> Unit) {
    var lastClickTime = -time
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime >= time) {
            lastClickTime = now
            block(this)
        }
    }
}
