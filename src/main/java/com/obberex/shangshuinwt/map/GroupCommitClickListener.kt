/*
 * Commit in the group dialog settles the chosen group in one of two ways. If the new-group option
 * iv_three is selected, it creates a group on the server; otherwise it takes the flagged item from
 * the shared groupList. On success the result lands in the activity's groupName and group_id and
 * in the textview held by GroupConvertListener, and the dialog closes.
 */
package com.obberex.shangshuinwt.map

import android.view.View
import android.widget.EditText
import com.obberex.shangshuinwt.R
import com.obberex.shangshuinwt.bean.AddGroupBean
import com.obberex.shangshuinwt.dialog.BaseSuperDialog
import com.obberex.shangshuinwt.dialog.ViewHolder
import com.obberex.shangshuinwt.utils.Api
import com.obberex.shangshuinwt.utils.AppLog
import com.obberex.shangshuinwt.utils.ToastUtil
import com.google.gson.Gson
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.json.JSONObject

class GroupCommitClickListener(private val outer: GroupConvertListener, private val holder: ViewHolder, private val dialog: BaseSuperDialog) : View.OnClickListener{
    override fun onClick(v: View?) {
        // A selected iv_three means a new group is created from the entered name
        if (holder.getView<View>(R.id.iv_three).isSelected) {
            Api.addGroup(outer.activity.token,holder.getView<EditText>(R.id.et_group_name).text.toString(),outer.activity.lp_id,object : StringCallback(){
                override fun onError(call: Call?, e: Exception?, id: Int) {
                    AppLog.e("$e")
                    ToastUtil.toast(outer.activity, "网络异常")
                }

                override fun onResponse(response: String?, id: Int) {
                    AppLog.e(response)
                    // On code 0 the server's new group becomes current. Any other code shows the
                    // body's message and keeps the dialog open.
                    val addGroupBean = Gson().fromJson<AddGroupBean>(response, AddGroupBean::class.java)
                    if (addGroupBean.code == 0) {
                        outer.activity.groupName = addGroupBean.data.lpag_group_name
                        outer.activity.group_id = "${addGroupBean.data.lpag_id}"
                        outer.textview.text = outer.activity.groupName
                        dialog.dismiss()
                    } else {
                        ToastUtil.toast(outer.activity, JSONObject(response).optString("message"))
                    }

                }

            })

        } else {
            // With no loaded list, nothing is set and the dialog stays open.
            if (outer.activity.groupList != null) {
                // If several items are flagged, the last one wins. If none is, groupName and
                // group_id keep their earlier values.
                for (i in 0 until outer.activity.groupList.size) {
                    if (outer.activity.groupList[i].isSelect) {
                        outer.activity.groupName = outer.activity.groupList[i].lpag_group_name
                        outer.activity.group_id = outer.activity.groupList[i].lpag_id
                    }
                }

                outer.textview.text = outer.activity.groupName
                dialog.dismiss()
            }
        }
    }
}
