/*
 * Keeps a layout id and a ViewConvertListener from chained setters and hands them to
 * BaseSuperDialog's inflate step; init() just returns a new instance.
 */
package com.obberex.shangshuinwt.dialog

/**
 * A dialog whose layout and view filling are given by its builder calls.
 */
class SuperDialog : BaseSuperDialog() {
    /**
     * Stays 0 until setLayoutId is called, and onCreateView inflates whatever is here, so set it
     * before show().
     */
    private var layoutId = 0
    private var convertListener: ViewConvertListener? = null

    override fun layoutId(): Int = layoutId

    override fun convertView(holder: ViewHolder, dialog: BaseSuperDialog) {
        // With no listener set, the views stay as inflated.
        convertListener?.convertView(holder, dialog)
    }

    fun setLayoutId(layoutId: Int): SuperDialog {
        this.layoutId = layoutId
        return this
    }

    fun setConvertListener(convertListener: ViewConvertListener): SuperDialog {
        this.convertListener = convertListener
        return this
    }

    companion object {
        fun init(): SuperDialog = SuperDialog()
    }
}
