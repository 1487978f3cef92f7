/*
 * Reads and writes booleans in the context's default shared preferences; no keys are fixed here.
 */
package com.obberex.shangshuinwt.utils

import android.content.Context
import android.preference.PreferenceManager

/**
 * Flags kept in the app's shared preferences.
 */
object PreferenceUtils {

    /**
     * defaultValue comes back while the key has never been stored.
     */
    fun getPrefBoolean(context: Context, key: String, defaultValue: Boolean): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue)
    }

    fun setPrefBoolean(context: Context, key: String, value: Boolean) {
        // apply() writes to disk in the background, while reads see the new value at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply()
    }
}
