/*
 * Dismissing this tip first stores false under the CAN_SHOW_MAP_TIPS preference for the activity,
 * then closes the dialog.
 */
package com.obberex.shangshuinwt.map

import android.view.View
import com.obberex.shangshuinwt.dialog.BaseSuperDialog
import com.obberex.shangshuinwt.utils.PreferenceUtils

class Tip4DismissClickListener(private val activity: DrawMapActivity, private val dialog: BaseSuperDialog) : View.OnClickListener{
    override fun onClick(v: View?) {
        PreferenceUtils.setPrefBoolean(activity, "CAN_SHOW_MAP_TIPS", false)
        dialog.dismiss()
    }
}
