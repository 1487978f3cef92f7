/*
 * A subclass supplies layoutId() and convertView(). onCreateView inflates that layout and passes a
 * ViewHolder over it to convertView before returning it. The chained setters only store the dim,
 * cancel and bottom choices. onStart applies them to the dialog window, so they take effect at the
 * next start and belong before show(). show() tags the fragment with the class's simple name.
 */
package com.obberex.shangshuinwt.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.obberex.shangshuinwt.R

/**
 * A dialog built from a layout: the subclass names the layout and fills its views.
 */
abstract class BaseSuperDialog : DialogFragment() {
    private var dimAmount = 0.5f
    private var outCancel = true
    private var showBottom = false

    abstract fun layoutId(): Int

    abstract fun convertView(holder: ViewHolder, dialog: BaseSuperDialog)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is built, which is why it is called in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(layoutId(), container, false)
        convertView(ViewHolder(view), this)
        return view
    }

    override fun onStart() {
        super.onStart()
        // Applied here rather than in the setter, so a value set before show() reaches the dialog.
        isCancelable = outCancel
        // With no dialog or window there is nothing to style, and the remaining settings are
        // skipped.
        val window = dialog?.window ?: return
        val params = window.attributes
        params.dimAmount = dimAmount
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        // Bottom mode pins the dialog to the bottom edge at full width; otherwise the style's
        // gravity and width stay.
        if (showBottom) {
            params.gravity = Gravity.BOTTOM
            params.width = WindowManager.LayoutParams.MATCH_PARENT
        }
        // Assigning the params back makes the window apply the changes.
        window.attributes = params
    }

    fun setDimAmount(dimAmount: Float): BaseSuperDialog {
        this.dimAmount = dimAmount
        return this
    }

    fun setOutCancel(outCancel: Boolean): BaseSuperDialog {
        this.outCancel = outCancel
        return this
    }

    fun setShowBottom(showBottom: Boolean): BaseSuperDialog {
        this.showBottom = showBottom
        return this
    }

    fun show(manager: FragmentManager): BaseSuperDialog {
        super.show(manager, javaClass.simpleName)
        return this
    }
}
