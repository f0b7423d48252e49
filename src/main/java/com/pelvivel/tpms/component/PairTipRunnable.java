/*
 * Logs and shows the pairing-key tip as a long toast; Toast needs a thread with a Looper, so this
 * must run on one.
 */
package com.pelvivel.tpms.component;

import android.widget.Toast;

import com.pelvivel.tpms.R;
import com.miri.android.comm.LogUtil;

class PairTipRunnable implements Runnable {
    final MyBTService service;

    PairTipRunnable(MyBTService service) {
        this.service = service;
    }

    @Override
    public void run() {
        LogUtil.debug("show pairCodeTips");
        Toast.makeText(service, R.string.pair_key_tips, Toast.LENGTH_LONG).show();
    }
}
