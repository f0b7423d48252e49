/*
 * Handles three broadcasts for the switch fragment. A six-byte switch response shows a success
 * toast, sends the tire ID query again and resets. A seven-byte tire ID response stores one ID and
 * redraws. A state change to 0 redraws, and payloads of any other length are ignored.
 */
package com.pelvivel.tpms.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.pelvivel.tpms.R;
import com.pelvivel.tpms.component.CommandFrames;
import com.pelvivel.tpms.component.TpmsUtil;

import java.util.Arrays;

class SwitchReceiver extends BroadcastReceiver {
  private final SwitchFragment fragment;

  SwitchReceiver(SwitchFragment fragment) {
    this.fragment = fragment;
  }

  public void onReceive(Context context, Intent intent) {
    if ("com.pelvivel.tpms.ACTION_RESP_ID_SWITCH".equals(intent.getAction())) {
      byte[] ret = intent.getByteArrayExtra("extra_data");
      if ((ret != null) && (ret.length == 6)) {
        Toast.makeText(fragment.getActivity(), R.string.set_switch_success, Toast.LENGTH_SHORT)
            .show();
        fragment.sendCmd(CommandFrames.cmdQuery);
        fragment.reset();
      }
      return;
    } else if ("com.pelvivel.tpms.ACTION_RESP_QUERY_TIREID".equals(intent.getAction())) {
      byte[] ret = intent.getByteArrayExtra("extra_data");
      if ((ret != null) && (ret.length == 7)) {
        // ret[3] is a 1-based tire position, so 2 gives index 1, and that tire's hex ID comes from
        // bytes 4 to 6. A value of 0, or a signed byte from 0x80 up, gives a negative index, which
        // the bounds check rejects.
        int index = ret[3] - 1;
        if ((index >= 0) && (index < fragment.tireIdArr.length)) {
          fragment.tireIdArr[index] =
              TpmsUtil.bytesToHex(Arrays.copyOfRange(ret, 4, 7));
          fragment.initView();
        }
      }
      return;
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
