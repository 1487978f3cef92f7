/*
 * Toggles the new-group option iv_three. Turning it on clears every isSelect flag in groupList and
 * redraws the list, so the new-group option and a listed group are not chosen together. Turning it
 * off changes nothing else.
 */
package com.obberex.shangshuinwt.map

import android.support.v7.widget.RecyclerView
import android.view.View
import com.obberex.shangshuinwt.R
import com.obberex.shangshuinwt.dialog.ViewHolder
import com.chad.library.adapter.base.BaseQuickAdapter

class GroupSelectClickListener(private val outer: GroupConvertListener, private val holder: ViewHolder) : View.OnClickListener{
    override fun onClick(v: View?) {
        v!!.isSelected = !v.isSelected
        if (v.isSelected) {
            for (i in 0 until outer.activity.groupList.size) {
                outer.activity.groupList[i].isSelect = false
            }
            (holder.getView<RecyclerView>(R.id.rv_group).adapter as BaseQuickAdapter<*, *>).notifyDataSetChanged()
        }
    }
}
