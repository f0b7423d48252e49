/*
 * Calls AutofitHelper.autofit from onTextChanged, once per text change; the before and after
 * callbacks do nothing, so each edit triggers exactly one refit.
 */
package com.pelvivel.tpms.widget;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Refits the text each time it changes.
 */
class AutofitTextWatcher implements TextWatcher {
    final AutofitHelper helper;

    AutofitTextWatcher(AutofitHelper helper) {
        this.helper = helper;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        helper.autofit();
    }

    public void afterTextChanged(Editable s) {
    }
}
