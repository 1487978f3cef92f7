/*
 * Handles a click on the map-tips dialog: it stores false under the CAN_SHOW_MAP_TIPS key through
 * PreferenceUtils, then dismisses the dialog it was created with.
 */
package com.obberex.shangshuinwt.map

import android.view.View
import com.obberex.shangshuinwt.dialog.BaseSuperDialog
import com.obberex.shangshuinwt.utils.PreferenceUtils

/**
 * 地图标志的提示
 */
internal class EditMapTip4ClickListener(private val activity: EditMapActivity,
                                        private val dialog: BaseSuperDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        PreferenceUtils.setPrefBoolean(activity, "CAN_SHOW_MAP_TIPS", false)
        dialog.dismiss()
    }
}
