/*
 * Cancel in the confirm dialog hands control back to the activity's showtip2.
 */
package com.obberex.shangshuinwt.map

import android.view.View

class ConfirmCancelClickListener(private val outer: ConfirmConvertListener) : View.OnClickListener{
    override fun onClick(v: View?) {
        outer.activity.showtip2()

    }
}
