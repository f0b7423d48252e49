package com.pelvivel.tpms.widget;

import android.view.View;

/**
 * Runs the caller's listener and then dismisses the dialog.
 */
class PositiveClickListener implements View.OnClickListener {
    final TipDialog dialog;
    private final View.OnClickListener listener;

    PositiveClickListener(TipDialog dialog, View.OnClickListener listener) {

        this.dialog = dialog;
        this.listener = listener;
    }

    public void onClick(View v) {
        listener.onClick(v);
        dialog.dialog.dismiss();
    }
}
