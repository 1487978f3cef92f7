/*
 * Binds the exit-confirmation dialog. Its commit button is relabelled 确认 and finishes
 * EditMapActivity, while its cancel button only dismisses the dialog and leaves the activity
 * running.
 */
package com.obberex.shangshuinwt.map

import android.view.View
import com.obberex.shangshuinwt.R
import com.obberex.shangshuinwt.dialog.BaseSuperDialog
import com.obberex.shangshuinwt.dialog.ViewConvertListener
import com.obberex.shangshuinwt.dialog.ViewHolder

/**
 * 退出的二次确认
 */
internal class EditMapTip2Listener(private val activity: EditMapActivity) : ViewConvertListener {

    override fun convertView(holder: ViewHolder, dialog: BaseSuperDialog) {
        holder.setText(R.id.btn_commit, "确认")
        holder.setOnClickListener(R.id.btn_commit, object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only the activity is finished; the dialog is not dismissed first.
                activity.finish()
            }
        })
        holder.setOnClickListener(R.id.btn_cancel, object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })
    }
}
