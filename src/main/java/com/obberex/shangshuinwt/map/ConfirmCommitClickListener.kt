/*
 * Commit in the confirm dialog passes three things to the activity's commit method: the dialog,
 * the typed plot name and the commit button.
 */
package com.obberex.shangshuinwt.map

import android.view.View
import android.widget.EditText
import com.obberex.shangshuinwt.R
import com.obberex.shangshuinwt.dialog.BaseSuperDialog
import com.obberex.shangshuinwt.dialog.ViewHolder
import com.obberex.shangshuinwt.utils.XClickUtil

class ConfirmCommitClickListener(private val outer: ConfirmConvertListener, private val holder: ViewHolder, private val dialog: BaseSuperDialog) : View.OnClickListener{
    override fun onClick(v: View?) {
        // A second click arriving within 500 ms of the last one is dropped.
        if (XClickUtil.isFastDoubleClick(holder.getView(R.id.btn_commit1), 500)) {
            return
        }
        outer.activity.commit(dialog, holder.getView<EditText>(R.id.et_map_name).text.toString(), holder.getView(R.id.btn_commit1))

    }
}
