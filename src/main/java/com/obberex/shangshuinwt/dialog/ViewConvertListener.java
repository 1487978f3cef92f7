package com.obberex.shangshuinwt.dialog;

/**
 * Fills a dialog's views once its layout is inflated.
 */
public interface ViewConvertListener {
    void convertView(ViewHolder holder, BaseSuperDialog dialog);
}
