/*
 * Subclasses still handle the answer; this adds a progress dialog, opened in onBefore and closed
 * in onAfter.
 */
package com.obberex.shangshuinwt.utils

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Request

/**
 * A request callback that shows a progress dialog while the request runs.
 */
abstract class StringDialogCallback(private val context: Context) : StringCallback() {
    private var dialog: ProgressDialog? = null

    override fun onBefore(request: Request?, id: Int) {
        // A dialog needs a live activity window; any other context, or a finishing activity, gets
        // none, and onAfter then does nothing.
        if (context is Activity && !context.isFinishing) {
            dialog = ProgressDialog(context).apply {
                setMessage("请稍候...")
                // Taps outside do not close it, so it stays until onAfter.
                setCanceledOnTouchOutside(false)
                show()
            }
        }
    }

    override fun onAfter(id: Int) {
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
        // Cleared so a later request starts without a stale dialog.
        dialog = null
    }
}
