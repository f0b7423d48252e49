/*
 * Polls for missing tire IDs. When any tireIdArr entry still equals DEFAULT_ID, it sends cmdQuery
 * and reposts checkTireIdArr after one second; the break keeps this to one send per pass, and once
 * no default entries remain nothing is reposted.
 */
package com.pelvivel.tpms.fragment;

import com.pelvivel.tpms.component.CommandFrames;

class CheckTireIdRunnable implements Runnable {
    private final SwitchFragment fragment;

    CheckTireIdRunnable(SwitchFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        for (String id : fragment.tireIdArr) {
            if (SwitchFragment.DEFAULT_ID.equals(id)) {
                fragment.sendCmd(CommandFrames.cmdQuery);
                fragment.mHandler.postDelayed(fragment.checkTireIdArr, 1000L);
                break;
            }
        }
    }
}
