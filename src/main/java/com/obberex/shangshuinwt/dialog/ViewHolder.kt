/*
 * Wraps one inflated view and finds its children by id, cast to the caller's type; each setter
 * looks the view up again.
 */
package com.obberex.shangshuinwt.dialog

import android.view.View
import android.widget.TextView

/**
 * Looks up the views of a dialog's layout.
 */
class ViewHolder(private val convertView: View) {

    /**
     * The cast is not checked here: T is only what the caller asks for.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> getView(viewId: Int): T = convertView.findViewById<View>(viewId) as T

    fun setText(viewId: Int, text: CharSequence?) {
        getView<TextView>(viewId).text = text
    }

    fun setOnClickListener(viewId: Int, listener: View.OnClickListener) {
        getView<View>(viewId).setOnClickListener(listener)
    }
}
