/*
 * While any slot of LearnFragment.tireIdArr still holds DEFAULT_ID, sends an ID query and
 * reschedules itself 1000 ms later; once every slot is filled, the chain stops.
 */
package com.pelvivel.tpms.fragment;

import com.pelvivel.tpms.component.CommandFrames;

class TireIdChecker implements Runnable {
	final LearnFragment fragment;

	TireIdChecker(LearnFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		for (String id : fragment.tireIdArr) {
			if (LearnFragment.DEFAULT_ID.equals(id)) {
				fragment.sendCmd(CommandFrames.cmdQuery);
				fragment.mHandler.postDelayed(fragment.checkTireIdArr, 1000);
				break;
			}
		}
	}
}
