/*
 * Runs the group-picking dialog, where the user either picks an existing group from
 * activity.groupList or types a new group name. The list rows and the iv_three toggle exclude each
 * other: picking a row clears the toggle, and switching the toggle on clears every row's isSelect
 * flag. On commit the toggle decides the path. When it is set, the typed name goes to Api.addGroup
 * and the created group is used on a code 0 reply; otherwise the selected row is used directly.
 * The chosen group is written to activity.groupName and group_id and to the TextView passed in.
 */
package com.obberex.shangshuinwt.map

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.obberex.shangshuinwt.R
import com.obberex.shangshuinwt.bean.AddGroupBean
import com.obberex.shangshuinwt.bean.GroupBean
import com.obberex.shangshuinwt.dialog.BaseSuperDialog
import com.obberex.shangshuinwt.dialog.ViewConvertListener
import com.obberex.shangshuinwt.dialog.ViewHolder
import com.obberex.shangshuinwt.utils.Api
import com.obberex.shangshuinwt.utils.AppLog
import com.obberex.shangshuinwt.utils.ToastUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.json.JSONObject

/**
 * 弹窗3
 */
internal class EditMapTip3Listener(private val activity: EditMapActivity,
                                   private val textview: TextView) : ViewConvertListener {

    override fun convertView(holder: ViewHolder, dialog: BaseSuperDialog) {
        holder.getView<RecyclerView>(R.id.rv_group).layoutManager = LinearLayoutManager(activity)
        // The adapter is given activity.groupList itself, so isSelect changes made by the click
        // handlers below appear on the next notifyDataSetChanged.
        holder.getView<RecyclerView>(R.id.rv_group).adapter = object : BaseQuickAdapter<GroupBean.DataBean, BaseViewHolder>(R.layout.item_group, activity.groupList) {
            override fun convert(helper: BaseViewHolder?, item: GroupBean.DataBean?) {
                helper?.setText(R.id.et_content, item?.lpag_group_name)
                // The selected state of each row's image shows that row's isSelect flag.
                helper?.getView<ImageView>(R.id.iv_three)?.isSelected = item?.isSelect!!
            }

        }
        (holder.getView<RecyclerView>(R.id.rv_group).adapter as BaseQuickAdapter<*, *>)
                .setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                        // Only one row can be selected: all flags are cleared before the tapped
                        // position is set, so tapping row 2 after row 0 leaves only row 2
                        // selected.
                        for (i in activity.groupList.indices) {
                            activity.groupList[i].isSelect = false
                        }
                        activity.groupList[position].isSelect = true
                        // Picking a row switches off the dialog's own iv_three toggle, which sends
                        // commit back to the existing-group path.
                        holder.getView<View>(R.id.iv_three).isSelected = false
                        adapter?.notifyDataSetChanged()
                    }
                })

        holder.setOnClickListener(R.id.iv_three, object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Each tap flips the toggle. Only switching it on clears the list selection;
                // switching it off leaves all rows unselected until one is tapped.
                v!!.isSelected = !v.isSelected
                if (v.isSelected) {
                    for (i in activity.groupList.indices) {
                        activity.groupList[i].isSelect = false
                    }
                    (holder.getView<RecyclerView>(R.id.rv_group).adapter as BaseQuickAdapter<*, *>).notifyDataSetChanged()
                }
            }

        })

        holder.setOnClickListener(R.id.btn_commit, object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The toggle's selected state alone chooses between creating a new group and using
                // a listed one.
                if (holder.getView<View>(R.id.iv_three).isSelected) {
                    val content = holder.getView<EditText>(R.id.et_group_name)
                    // The typed text is sent as it is, including when it is empty.
                    Api.addGroup(activity.token, content.text.toString(), activity.lp_id,
                            object : StringCallback() {
                                override fun onError(call: Call?, e: Exception?, id: Int) {
                                    // Network errors are only logged, and the dialog stays open
                                    // with no message shown.
                                    AppLog.e(e.toString())
                                }

                                override fun onResponse(response: String?, id: Int) {
                                    AppLog.e(response)
                                    val addGroupBean = Gson().fromJson<AddGroupBean>(response, AddGroupBean::class.java)
                                    // Code 0 is the success case, and the reply's data holds the
                                    // created group's name and id.
                                    if (addGroupBean!!.code == 0) {
                                        val data = addGroupBean.data!!
                                        activity.groupName = data.lpag_group_name
                                        // lpag_id is turned into a string with a template, because
                                        // group_id is a string.
                                        activity.group_id = "${data.lpag_id}"
                                        textview.text = activity.groupName
                                        dialog.dismiss()
                                    } else {
                                        // On a non-zero code the dialog stays open and the reply's
                                        // message field is shown.
                                        ToastUtil.toast(activity, JSONObject(response).optString("message"))
                                    }
                                }

                            })
                } else {
                    if (activity.groupList != null) {
                        for (i in activity.groupList.indices) {
                            // If no row is flagged, this loop changes nothing, so the previous
                            // group name and id stay and the dialog still closes.
                            if (activity.groupList[i].isSelect) {
                                activity.groupName = activity.groupList[i].lpag_group_name
                                activity.group_id = activity.groupList[i].lpag_id
                            }
                        }
                        textview.text = activity.groupName
                        dialog.dismiss()
                    }
                }
            }
        })

        holder.setOnClickListener(R.id.btn_cancel, object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Cancel leaves groupName and group_id unchanged, but any row flags set by taps
                // stay in groupList.
                dialog.dismiss()
            }
        })
    }

}
