/*
 * Binds a dialog's view by giving its tv_right_i_know view a click listener that carries both the
 * owning EditMapActivity and that dialog.
 */
package com.obberex.shangshuinwt.map

import com.obberex.shangshuinwt.R
import com.obberex.shangshuinwt.dialog.BaseSuperDialog
import com.obberex.shangshuinwt.dialog.ViewConvertListener
import com.obberex.shangshuinwt.dialog.ViewHolder

internal class EditMapActivityShowTip4Listener(
    val activity: EditMapActivity
) : ViewConvertListener {
    override fun convertView(holder: ViewHolder, dialog: BaseSuperDialog) {
        // Each call builds a new listener for the dialog passed in.
        holder.setOnClickListener(R.id.tv_right_i_know, EditMapTip4ClickListener(activity, dialog))
    }
}
