/*
 * Cancel in the second tip dialog only closes the dialog; the activity stays open.
 */
package com.obberex.shangshuinwt.map

import android.view.View
import com.obberex.shangshuinwt.dialog.BaseSuperDialog

class Tip2CancelClickListener(private val dialog: BaseSuperDialog) : View.OnClickListener{
    override fun onClick(v: View?) {
        dialog.dismiss()

    }
}
