/*
 * Handler subclass that only holds its SwitchFragment and overrides no Handler methods.
 */
package com.pelvivel.tpms.fragment;

import android.os.Handler;

class SwitchHandler extends Handler {
  private final SwitchFragment fragment;

  SwitchHandler(SwitchFragment fragment) {
    this.fragment = fragment;
  }
}
