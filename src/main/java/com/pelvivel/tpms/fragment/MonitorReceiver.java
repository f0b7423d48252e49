/*
 * Turns each tire-data broadcast into a MonitorFragment refresh 100 ms later through its handler.
 */
package com.pelvivel.tpms.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MonitorReceiver extends BroadcastReceiver {
	final MonitorFragment fragment;

	MonitorReceiver(MonitorFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.pelvivel.tpms.ACTION_RESP_TIRE_DATA".equals(intent.getAction())) {
			// The receiver stays registered until onDestroyView, so this can also restart the
			// refresh loop after onPause.
			fragment.mHandler.sendEmptyMessageDelayed(102, 100);
		}
	}
}
