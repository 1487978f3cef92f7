/*
 * Confirm in the second tip dialog finishes DrawMapActivity.
 */
package com.obberex.shangshuinwt.map

import android.view.View

class Tip2ConfirmClickListener(private val outer: Tip2ConvertListener) : View.OnClickListener{
    override fun onClick(v: View?) {
        outer.activity.finish()
    }
}
