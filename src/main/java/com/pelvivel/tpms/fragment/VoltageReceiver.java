/*
 * Updates the four per-tire voltage labels from a ten-byte voltage response, and rebuilds the view
 * when a state change broadcast carries 0 or has no state value at all.
 */
package com.pelvivel.tpms.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvivel.tpms.component.TpmsUtil;

class VoltageReceiver extends BroadcastReceiver {
    private final VoltageFragment fragment;

    VoltageReceiver(VoltageFragment fragment) {
        this.fragment = fragment;
    }

    public void onReceive(Context context, Intent intent) {
        if ("com.pelvivel.tpms.ACTION_RESP_QUERY_TIRE_VOLTAGE".equals(intent.getAction())) {
            byte[] ret = intent.getByteArrayExtra("extra_data");
            if ((ret != null) && (ret.length == 10)) {
                // Bytes 5 to 8 map in order to front left, front right, rear left and rear right.
                // Each is read unsigned and holds tenths, so 0x20 (32) becomes 3.2 before
                // formatting.
                fragment.tvInfoFL.setText(TpmsUtil.formatVoltage((ret[5] & 0xFF) / 10.0F));
                fragment.tvInfoFR.setText(TpmsUtil.formatVoltage((ret[6] & 0xFF) / 10.0F));
                fragment.tvInfoRL.setText(TpmsUtil.formatVoltage((ret[7] & 0xFF) / 10.0F));
                fragment.tvInfoRR.setText(TpmsUtil.formatVoltage((ret[8] & 0xFF) / 10.0F));
            }
        } else {
            if ("com.pelvivel.tpms.state_change".equals(intent.getAction())) {
                int state = intent.getIntExtra("extra_data", 0);
                if (state == 0) {
                    fragment.initView();
                }
            }
        }
    }
}
