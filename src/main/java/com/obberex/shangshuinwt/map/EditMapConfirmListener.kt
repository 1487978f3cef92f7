/*
 * Fills the confirm dialog with the activity's current area, map name and group name, and connects
 * its three controls back to EditMapActivity. Commit passes the dialog and the edited name text to
 * activity.commit. Cancel calls showtip2. The group row calls getGroupData with the group
 * TextView, so the group picked there can be written into this dialog.
 */
package com.obberex.shangshuinwt.map

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.obberex.shangshuinwt.R
import com.obberex.shangshuinwt.dialog.BaseSuperDialog
import com.obberex.shangshuinwt.dialog.ViewConvertListener
import com.obberex.shangshuinwt.dialog.ViewHolder
import com.obberex.shangshuinwt.utils.XClickUtil

/**
 * 弹窗1
 */
internal class EditMapConfirmListener(private val activity: EditMapActivity) : ViewConvertListener {

    override fun convertView(holder: ViewHolder, dialog: BaseSuperDialog) {
        // The area is rounded to two decimals and the 亩 unit is appended, so 3.456 becomes
        // "3.46亩".
        holder.setText(R.id.tv_area, String.format("%.2f", activity.area) + "亩")
        holder.setText(R.id.et_map_name, activity.mapName)
        holder.setText(R.id.tv_group, activity.groupName)
        holder.setOnClickListener(R.id.btn_commit1, object : View.OnClickListener {
            override fun onClick(v: View?) {
                // If XClickUtil.isFastDoubleClick reports a repeat click on the commit button
                // within the 500 interval, the click returns without committing.
                if (XClickUtil.isFastDoubleClick(holder.getView(R.id.btn_commit1), 500)) {
                    return
                }
                val mapName = holder.getView<EditText>(R.id.et_map_name)
                // The name is read from the EditText when the button is clicked, so changes typed
                // after the dialog opened are sent instead of activity.mapName.
                activity.commit(dialog, mapName.text.toString())
            }
        })
        holder.setOnClickListener(R.id.btn_cancel1, object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity.showtip2()
            }
        })
        holder.setOnClickListener(R.id.rl_three, object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity.getGroupData(holder.getView<TextView>(R.id.tv_group))
            }
        })

    }
}
