/*
 * On click, builds a six-byte command frame that carries the combined switch value, sends it
 * through the fragment and schedules clearState to run three seconds later.
 */
package com.pelvivel.tpms.fragment;

import android.view.View;

import com.pelvivel.tpms.component.TpmsUtil;

class SendCmdClickListener implements View.OnClickListener {
  private final SwitchFragment fragment;

  SendCmdClickListener(SwitchFragment fragment) {
    this.fragment = fragment;
  }

  public void onClick(View view) {
    byte[] data = new byte[6];
    data[0] = 0x55;
    data[1] = (byte) 0xAA;
    data[2] = 0x06;
    data[3] = 0x03;
    // The byte cast keeps only the low eight bits of switchA plus switchB.
    data[4] = (byte) (fragment.switchA + fragment.switchB);
    data[data.length - 1] = TpmsUtil.xorRange(data, 0, data.length - 2);
    fragment.sendCmd(data);
    fragment.mHandler.postDelayed(fragment.clearState, 3000L);
  }
}
