/*
 * Encodes bitmaps as base64 text and reads screen size and density from the context's display
 * metrics.
 */
package com.obberex.shangshuinwt.utils

import android.content.Context
import android.graphics.Bitmap
import android.util.Base64
import java.io.ByteArrayOutputStream

object Utils {

    /** The bitmap as base64 JPEG text, or null without a bitmap. */
    fun bitmapToBase64(bitmap: Bitmap?): String? {
        if (bitmap == null) return null
        val out = ByteArrayOutputStream()
        // Quality 80 of 100; JPEG keeps no alpha.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)
        // NO_WRAP gives one line with no breaks.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    /**
     * Rounds to nearest: 10 dp at density 2.75 is 27.5 + 0.5, giving 28 px.
     */
    fun dp2px(context: Context, dpValue: Float): Int =
            (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
}
