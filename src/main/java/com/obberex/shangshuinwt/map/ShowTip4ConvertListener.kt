package com.obberex.shangshuinwt.map

import com.obberex.shangshuinwt.R
import com.obberex.shangshuinwt.dialog.BaseSuperDialog
import com.obberex.shangshuinwt.dialog.ViewConvertListener
import com.obberex.shangshuinwt.dialog.ViewHolder

// Binds the OK button of the tip dialog shown by DrawMapActivity.showtip4.
class ShowTip4ConvertListener(val activity: DrawMapActivity) : ViewConvertListener {

    override fun convertView(holder: ViewHolder, dialog: BaseSuperDialog) {
        holder.setOnClickListener(R.id.tv_right_i_know, Tip4DismissClickListener(activity, dialog))
    }
}
