/*
 * Cancel closes the group dialog without writing groupName or group_id.
 */
package com.obberex.shangshuinwt.map

import android.view.View
import com.obberex.shangshuinwt.dialog.BaseSuperDialog

class GroupCancelClickListener(private val dialog: BaseSuperDialog) : View.OnClickListener{
    override fun onClick(v: View?) {
        dialog.dismiss()

    }
}
