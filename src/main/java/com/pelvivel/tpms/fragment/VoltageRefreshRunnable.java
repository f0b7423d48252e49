package com.pelvivel.tpms.fragment;

import android.content.Intent;

import com.pelvivel.tpms.component.CommandFrames;

/**
 * Broadcasts the alternate query every second and reposts itself until the fragment removes it
 * from mHandler.
 */
class VoltageRefreshRunnable implements Runnable {
    private final VoltageFragment fragment;

    VoltageRefreshRunnable(VoltageFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        Intent intent = new Intent("com.pelvivel.tpms.send_cmd");
        intent.putExtra("extra_data", CommandFrames.cmdQueryAlt);
        fragment.getActivity().sendBroadcast(intent);
        fragment.mHandler.postDelayed(this, 1000L);
    }
}
