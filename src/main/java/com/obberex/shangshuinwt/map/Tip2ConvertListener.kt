/*
 * Fills the second tip dialog. The commit button gets its confirm label and finishes the activity
 * through Tip2ConfirmClickListener, while cancel only dismisses the dialog.
 */
package com.obberex.shangshuinwt.map

import com.obberex.shangshuinwt.R
import com.obberex.shangshuinwt.dialog.BaseSuperDialog
import com.obberex.shangshuinwt.dialog.ViewConvertListener
import com.obberex.shangshuinwt.dialog.ViewHolder

class Tip2ConvertListener(val activity: DrawMapActivity) : ViewConvertListener {
    override fun convertView(holder: ViewHolder, dialog: BaseSuperDialog) {
        holder.setText(R.id.btn_commit,"确认")
        holder.setOnClickListener(R.id.btn_commit, Tip2ConfirmClickListener(this))
        holder.setOnClickListener(R.id.btn_cancel, Tip2CancelClickListener(dialog))
    }



}
