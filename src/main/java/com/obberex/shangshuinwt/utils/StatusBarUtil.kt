/*
 * Sets the status bar colour from Lollipop on and its icon mode from Marshmallow on; older
 * versions keep the theme's bar.
 */
package com.obberex.shangshuinwt.utils

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.WindowManager

object StatusBarUtil {

    /** Colours the status bar; its icons and text are white or dark as asked. */
    fun setStatusBarColorAndStatusBarMode(activity: Activity, color: Int, isWhiteText: Boolean) {
        val window = activity.window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The colour only shows once translucency is cleared and the window draws the system
            // bar backgrounds.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = color
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val flags = window.decorView.systemUiVisibility
            // Only the light-status-bar bit changes and other flags are kept: clearing it gives
            // white icons, setting it gives dark ones.
            window.decorView.systemUiVisibility = if (isWhiteText) {
                flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            } else {
                flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
    }
}
