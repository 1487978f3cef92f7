/*
 * Builds the group dialog: a vertical list of the activity's groupList, a new-group toggle on
 * iv_three, and commit and cancel buttons. The adapter and every listener share
 * activity.groupList. So the isSelect flags that item and toggle clicks change are what the list
 * draws and what GroupCommitClickListener reads. textview is where a committed group name is
 * shown.
 */
package com.obberex.shangshuinwt.map

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.obberex.shangshuinwt.R
import com.obberex.shangshuinwt.dialog.BaseSuperDialog
import com.obberex.shangshuinwt.dialog.ViewConvertListener
import com.obberex.shangshuinwt.dialog.ViewHolder
import com.chad.library.adapter.base.BaseQuickAdapter

class GroupConvertListener(val activity: DrawMapActivity, val textview: TextView) : ViewConvertListener {
    override fun convertView(holder: ViewHolder, dialog: BaseSuperDialog) {
        holder.getView<RecyclerView>(R.id.rv_group).layoutManager = LinearLayoutManager(activity)
        holder.getView<RecyclerView>(R.id.rv_group).adapter = GroupListAdapter(this, R.layout.item_group, activity.groupList)
        // Fading is off and its duration is zero, so the scrollbar stays visible.
        holder.getView<RecyclerView>(R.id.rv_group).isScrollbarFadingEnabled = false
        holder.getView<RecyclerView>(R.id.rv_group).setScrollBarFadeDuration(0)
        (holder.getView<RecyclerView>(R.id.rv_group).adapter as BaseQuickAdapter<*, *>).setOnItemClickListener(GroupItemClickListener(this,holder))
        holder.setOnClickListener(R.id.iv_three, GroupSelectClickListener(this,holder))
        holder.setOnClickListener(R.id.btn_commit,GroupCommitClickListener(this,holder,dialog))
        holder.setOnClickListener(R.id.btn_cancel,GroupCancelClickListener(dialog))

    }

}
