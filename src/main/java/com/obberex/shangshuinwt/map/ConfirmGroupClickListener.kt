/*
 * Tapping the group row asks the activity to load group data, handing it the tv_group view from
 * the same dialog.
 */
package com.obberex.shangshuinwt.map

import android.view.View
import android.widget.TextView
import com.obberex.shangshuinwt.R
import com.obberex.shangshuinwt.dialog.ViewHolder

class ConfirmGroupClickListener(private val outer: ConfirmConvertListener, private val holder: ViewHolder) : View.OnClickListener{
    override fun onClick(v: View?) {
        outer.activity.getGroupData(holder.getView<TextView>(R.id.tv_group))

    }
}
