/*
 * Handles message 102 for MonitorFragment by queueing the next one 3000 ms ahead and then
 * redrawing the tire data.
 */
package com.pelvivel.tpms.fragment;

import android.os.Handler;
import android.os.Message;

class MonitorHandler extends Handler {
	final MonitorFragment fragment;

	MonitorHandler(MonitorFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void dispatchMessage(Message msg) {
		switch (msg.what) {
        case 102:
            // Drops queued copies, so only one refresh stays pending.
            removeMessages(102);
            sendEmptyMessageDelayed(102, 3000);
            fragment.refreshTireData();
            break;
        }
    }
}
