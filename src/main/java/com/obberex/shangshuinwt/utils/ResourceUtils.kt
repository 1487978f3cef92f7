package com.obberex.shangshuinwt.utils

import java.io.File

object ResourceUtils {

    /** Copies a file, replacing the target. */
    fun copy(from: File, to: File) {
        from.copyTo(to, true)
    }
}
