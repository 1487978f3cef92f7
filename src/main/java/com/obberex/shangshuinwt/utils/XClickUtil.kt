package com.obberex.shangshuinwt.utils

import android.os.SystemClock
import android.view.View

object XClickUtil {
    private var lastClickTime = 0L
    private var lastClickViewId = View.NO_ID

    /** True for a second tap on the same view within intervalMillis of the last one let through. */
    fun isFastDoubleClick(view: View, intervalMillis: Long): Boolean {
        val time = SystemClock.elapsedRealtime()
        if (view.id == lastClickViewId && time - lastClickTime < intervalMillis) {
            return true
        }
        lastClickTime = time
        lastClickViewId = view.id
        return false
    }
}
