/*
 * Handles the cancel button of the update dialog that UpdateResultListener builds; its onClick has
 * an empty body.
 */
package com.pelvivel.tpms;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 取消下载按钮的OnClickListener监听器，点击后不执行任何操作
 * 
 */
class CancelClickListener implements OnClickListener {

    CancelClickListener(UpdateResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Kept so the handler can reach the update listener and, through it, MainActivity.
     */
    final UpdateResultListener resultListener;
    @Override
    public void onClick(View v) {
    }
    
}
