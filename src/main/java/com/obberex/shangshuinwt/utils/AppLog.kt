package com.obberex.shangshuinwt.utils

import android.util.Log

/**
 * The app's log, under one tag unless a tag is given.
 */
object AppLog {
    private const val TAG = "shangshuinwt"

    fun e(msg: String?) = e(TAG, msg)

    fun e(tag: String, msg: String?) {
        Log.e(tag, msg ?: "null")
    }

    fun w(msg: String?) = w(TAG, msg)

    fun w(tag: String, msg: String?) {
        Log.w(tag, msg ?: "null")
    }
}
