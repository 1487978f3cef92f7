/*
 * Draws each row from the shared groupList: the name goes into et_content and the row's own
 * iv_three shows its isSelect flag. A redraw therefore reflects the flags the click listeners set.
 */
package com.obberex.shangshuinwt.map

import android.widget.ImageView
import com.obberex.shangshuinwt.R
import com.obberex.shangshuinwt.bean.GroupBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class GroupListAdapter(private val outer: GroupConvertListener, layoutId: Int, list: List<GroupBean.DataBean>) : BaseQuickAdapter<GroupBean.DataBean, BaseViewHolder>(layoutId, list){
            override fun convert(helper: BaseViewHolder?, item: GroupBean.DataBean?) {

                helper?.setText(R.id.et_content, item?.lpag_group_name)
                helper?.getView<ImageView>(R.id.iv_three)?.isSelected = item?.isSelect!!
    }
}
