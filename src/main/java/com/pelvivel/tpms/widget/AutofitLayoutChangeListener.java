/*
 * Calls AutofitHelper.autofit after every layout pass of the view and ignores the old and new
 * bounds, so a refit runs even when the size is unchanged.
 */
package com.pelvivel.tpms.widget;

import android.view.View;

/**
 * Refits the text each time the view's layout changes.
 */
class AutofitLayoutChangeListener implements View.OnLayoutChangeListener {
    final AutofitHelper helper;

    AutofitLayoutChangeListener(AutofitHelper helper) {
        this.helper = helper;
    }

    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
            int oldTop, int oldRight, int oldBottom) {
        helper.autofit();
    }
}
