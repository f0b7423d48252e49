package com.pelvivel.tpms.fragment;

import com.pelvivel.tpms.component.CommandFrames;

class TireIdChecker implements Runnable {
	final LearnFragment fragment;

	TireIdChecker(LearnFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		String[] ids = fragment.tireIdArr;
		for (String id : ids) {
			if ("-- -- --".equals(id)) {
				fragment.sendCmd(CommandFrames.cmdQuery);
				fragment.mHandler.postDelayed(fragment.checkTireIdArr, 1000);
				break;
			}
		}
	}
}
