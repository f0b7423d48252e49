/*
 * Turns the connection's response broadcasts into LearnFragment state by writing its fields
 * directly. Learn replies update the status of the tire in lastLearnIndex, ID query replies fill
 * tireIdArr, and a state change to 0 redraws the ID labels.
 */
package com.pelvivel.tpms.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

import com.pelvivel.tpms.R;
import com.pelvivel.tpms.component.CommandFrames;
import com.pelvivel.tpms.component.TpmsUtil;
import com.pelvivel.tpms.component.UnitConstants;

class LearnReceiver extends BroadcastReceiver {
	final LearnFragment fragment;

	LearnReceiver(LearnFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.pelvivel.tpms.ACTION_RESP_ID_LEARN".equals(intent.getAction())) {
			byte[] bytes = intent.getByteArrayExtra("extra_data");
			// Only 6-byte learn replies are read; byte 4 names the tire through
			// UnitConstants.flagBytes and byte 3 carries the result flag.
			if (bytes != null && bytes.length == 6) {
				int tempIndex = -1;
				// If no flag byte matches, tempIndex stays -1 and the reply is dropped below.
				for (int flagIndex = 0; flagIndex < UnitConstants.flagBytes.length; flagIndex++) {
					if (UnitConstants.flagBytes[flagIndex] == bytes[4]) {
						tempIndex = flagIndex;
					}
				}
				if (tempIndex < 0 || tempIndex >= fragment.tireTvStateArr.length
						|| tempIndex != fragment.lastLearnIndex)
					return;
				byte flag = bytes[3];
				if (flag == (byte) 0x10) {
					fragment.isLearning = true;
					fragment.lastTV = fragment.tireTvStateArr[tempIndex];
					fragment.lastTV.setText(R.string.fgt_learning);
					return;
				}
				// A 0x18 flag ends learning and forgets the index, so the next tap on that tire
				// sends a fresh learn frame instead of counting as success.
				if (flag == (byte) 0x18) {
					fragment.isLearning = false;
					fragment.lastLearnIndex = -1;
					fragment.lastTV = fragment.tireTvStateArr[tempIndex];
					fragment.lastTV.setText(R.string.fgt_learn_fail);
					fragment.sendCmd(CommandFrames.cmdQuery);
					return;
				}
			}
		} else if ("com.pelvivel.tpms.ACTION_RESP_QUERY_TIREID".equals(intent.getAction())) {
			byte[] bytes = intent.getByteArrayExtra("extra_data");
			if (bytes != null && bytes.length == 7) {
				// Byte 3 is a 1-based position: 1 becomes index 0 (FL), 4 becomes 3 (RR), and
				// anything else is ignored.
				int index = bytes[3] - 1;
				if (index < 0 || index >= fragment.tireIdArr.length)
					return;
				// Bytes 4 to 6 become the hex ID text for that slot.
				fragment.tireIdArr[index] = TpmsUtil.bytesToHex(Arrays.copyOfRange(bytes, 4, 7));
				fragment.initView();
			}
		} else if ("com.pelvivel.tpms.state_change".equals(intent.getAction())) {
			// A missing extra also reads as 0 and triggers a redraw.
			int state = intent.getIntExtra("extra_data", 0);
			if (state == 0) {
                fragment.initView();
            }
        }
	}
}
