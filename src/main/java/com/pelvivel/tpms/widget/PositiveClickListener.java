package com.pelvivel.tpms.widget;

import android.view.View;

/**
 * Runs the caller's listener, if one was given, and then dismisses the dialog.
 */
class PositiveClickListener implements View.OnClickListener {
    final TipDialog dialog;
    private final View.OnClickListener listener;

    PositiveClickListener(TipDialog dialog, View.OnClickListener listener) {

        this.dialog = dialog;
        this.listener = listener;
    }

    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(v);
        }
        dialog.dialog.dismiss();
    }
}
