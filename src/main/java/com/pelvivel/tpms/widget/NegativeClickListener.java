package com.pelvivel.tpms.widget;

import android.view.View;

/**
 * Runs the caller's listener and then dismisses the dialog.
 */
class NegativeClickListener implements View.OnClickListener {
    final TipDialog dialog;
    private final View.OnClickListener listener;

    NegativeClickListener(TipDialog dialog, View.OnClickListener listener) {

        this.dialog = dialog;
        this.listener = listener;
    }

    public void onClick(View v) {
        listener.onClick(v);
        dialog.dialog.dismiss();
    }
}
