/*
 * Click listener that passes every click to the fragment's reset method and ignores the clicked
 * view.
 */
package com.pelvivel.tpms.fragment;

import android.view.View;

class ResetClickListener implements View.OnClickListener {
  private final SwitchFragment fragment;

  ResetClickListener(SwitchFragment fragment) {
    this.fragment = fragment;
  }

  public void onClick(View view) {
    fragment.reset();
  }
}
