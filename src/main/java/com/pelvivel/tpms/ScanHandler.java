/*
 * A Handler bound to a ScanActivity whose dispatchMessage has an empty body, so every message
 * posted to it is dropped, including posted Runnables.
 */
package com.pelvivel.tpms;

import android.os.Handler;
import android.os.Message;

/**
 * 扫描结果处理器，当前不处理任何消息
 * 
 */
class ScanHandler extends Handler  {

    ScanHandler(ScanActivity scanActivity) {
        this.scanActivity = scanActivity;
    }

    final ScanActivity scanActivity;
    /*
     * (non-Javadoc)
     * @see android.os.Handler#dispatchMessage(android.os.Message)
     */
    @Override
    public void dispatchMessage(Message msg) {
    }
}
