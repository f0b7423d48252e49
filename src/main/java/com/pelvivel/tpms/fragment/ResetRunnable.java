/*
 * Runnable wrapper that calls the fragment's reset method each time it runs.
 */
package com.pelvivel.tpms.fragment;

class ResetRunnable implements Runnable {
  private final SwitchFragment fragment;

  ResetRunnable(SwitchFragment fragment) {
    this.fragment = fragment;
  }

  public void run() {
    fragment.reset();
  }
}
