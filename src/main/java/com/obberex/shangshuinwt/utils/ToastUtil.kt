/*
 * Shows text as a short toast; unlike the Activity.toast extension, any context works.
 */
package com.obberex.shangshuinwt.utils

import android.content.Context
import android.widget.Toast

object ToastUtil {

    fun toast(context: Context, text: String?) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}
