/*
 * Shows, hides and detects the soft keyboard through the system InputMethodManager, which each
 * call fetches from the activity.
 */
package com.obberex.shangshuinwt.utils

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.inputmethod.InputMethodManager

object SoftInputUtil {

    fun showSoftKeyboard(activity: Activity, view: View) {
        // Focus comes first, since the keyboard serves the focused view.
        view.requestFocus()
        inputMethodManager(activity).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideSoftKeyboard(activity: Activity) {
        // Without a focused view, the decor view's token still names the window, so hiding works.
        val view = activity.currentFocus ?: activity.window.decorView
        inputMethodManager(activity).hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** The keyboard is taken to be open when it covers more than a quarter of the window. */
    fun isSoftShowing(activity: Activity): Boolean {
        val decorView = activity.window.decorView
        val rect = Rect()
        decorView.getWindowVisibleDisplayFrame(rect)
        // Example: a 2000 px tall window whose visible frame ends at 1200 hides 800 px, more than
        // 500, so it counts as open.
        return decorView.height - rect.bottom > decorView.height / 4
    }

    private fun inputMethodManager(activity: Activity) =
            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
