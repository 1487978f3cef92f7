/*
 * Fills the confirm dialog with the activity's area and wires the commit, cancel and group-choice
 * clicks. Each listener reaches back to the activity through this object.
 */
package com.obberex.shangshuinwt.map

import com.obberex.shangshuinwt.R
import com.obberex.shangshuinwt.dialog.BaseSuperDialog
import com.obberex.shangshuinwt.dialog.ViewConvertListener
import com.obberex.shangshuinwt.dialog.ViewHolder

class ConfirmConvertListener(val activity: DrawMapActivity) : ViewConvertListener {
    override fun convertView(holder: ViewHolder, dialog: BaseSuperDialog) {
        // Area is rounded to two decimals before the unit, so 3.456 shows as 3.46.
        holder.setText(R.id.tv_area, "${String.format("%.2f", activity.area)}亩")

        holder.setOnClickListener(R.id.btn_commit1, ConfirmCommitClickListener(this,holder,dialog))
        holder.setOnClickListener(R.id.btn_cancel1, ConfirmCancelClickListener(this))
        holder.setOnClickListener(R.id.rl_three, ConfirmGroupClickListener(this,holder))
    }

}
