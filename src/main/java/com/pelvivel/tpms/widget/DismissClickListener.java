/*
 * Click listener that only dismisses the TipDialog's dialog; TipDialog uses it for the fallback
 * button when no button was configured.
 */
package com.pelvivel.tpms.widget;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final TipDialog dialog;

    DismissClickListener(TipDialog dialog) {

        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.dialog.dismiss();
    }
}
