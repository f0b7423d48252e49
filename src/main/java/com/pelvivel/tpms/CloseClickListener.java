/*
 * Closes the ScanActivity it was built with whenever the view it is attached to is clicked, by
 * calling finish on that activity.
 */
package com.pelvivel.tpms;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 关闭Activity的OnClickListener，用于点击事件中关闭当前的Activity
 * 
 */
class CloseClickListener implements OnClickListener {

    CloseClickListener(ScanActivity scanActivity) {
        this.scanActivity = scanActivity;
    }

    final ScanActivity scanActivity;
    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // finish removes the activity from the back stack, so the screen that started the scan
        // shows again.
        scanActivity.finish();
    }

}
