/*
 * Tapping a group row makes it the only flagged item in groupList, clears the new-group toggle and
 * redraws the list. For example, tapping position 2 of four leaves only index 2 with isSelect
 * true.
 */
package com.obberex.shangshuinwt.map

import android.view.View
import com.obberex.shangshuinwt.R
import com.obberex.shangshuinwt.dialog.ViewHolder
import com.chad.library.adapter.base.BaseQuickAdapter

class GroupItemClickListener(private val outer: GroupConvertListener, private val holder: ViewHolder) : BaseQuickAdapter.OnItemClickListener{
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        for (i in 0 until outer.activity.groupList.size) {
            outer.activity.groupList[i].isSelect = false
        }
        outer.activity.groupList[position].isSelect = true
        holder.getView<View>(R.id.iv_three).isSelected = false
        adapter!!.notifyDataSetChanged()
    }
}
