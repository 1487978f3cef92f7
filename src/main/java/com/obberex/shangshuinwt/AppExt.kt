package com.obberex.shangshuinwt

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider
import android.widget.Toast
import java.io.File

/**
 * A uri that another app (the camera) may write to: from Android 7 a file:// uri may not leave the
 * app, so the manifest's FileProvider serves the file.
 */
fun getFileUri(context: Context, file: File): Uri {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
    } else {
        Uri.fromFile(file)
    }
}

fun Activity.toast(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}
