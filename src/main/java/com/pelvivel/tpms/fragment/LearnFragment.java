/*
 * Screen for pairing one sensor ID per tire position, indexed 0 to 3 as FL, FR, RL, RR. A tap on a
 * tire box broadcasts a learn frame for that position through sendCmd. LearnReceiver then reports
 * progress into isLearning, lastLearnIndex and lastTV, which onClick and the receiver both read
 * and write. Query replies fill tireIdArr, and initView copies it into the info labels.
 * TireIdChecker keeps sending queries every second until no slot still holds DEFAULT_ID, and both
 * the receiver and that poll end in onDestroyView.
 */
package com.pelvivel.tpms.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvivel.tpms.MainActivity;
import com.pelvivel.tpms.R;
import com.pelvivel.tpms.component.CommandFrames;
import com.pelvivel.tpms.component.TpmsUtil;
import com.pelvivel.tpms.component.UnitConstants;
import com.miri.android.comm.view.ViewInject;
import com.miri.android.comm.view.annotation.ViewId;
import com.miri.android.comm.view.annotation.event.OnClick;

public class LearnFragment extends Fragment {
	
	/**
	 * Placeholder for a tire whose ID has not arrived yet; TireIdChecker compares slots against it
	 * to decide whether to keep querying.
	 */
	static final String DEFAULT_ID = "-- -- --";

	@ViewId(R.id.tv_fl_info)
	private TextView tvInfoFL;
	@ViewId(R.id.tv_fr_info)
	private TextView tvInfoFR;
	@ViewId(R.id.tv_rl_info)
	private TextView tvInfoRL;
	@ViewId(R.id.tv_rr_info)
	private TextView tvInfoRR;

	@ViewId(R.id.tv_fl_state)
	private TextView tvStateFL;
	@ViewId(R.id.tv_fr_state)
	private TextView tvStateFR;
	@ViewId(R.id.tv_rl_state)
	private TextView tvStateRL;
	@ViewId(R.id.tv_rr_state)
	private TextView tvStateRR;
	/**
	 * Built in onCreateView in FL, FR, RL, RR order, so a tire index selects its state label.
	 */
	TextView[] tireTvStateArr;

	/**
	 * Set by LearnReceiver when a learn reply marks a tire as learning; the next tap acknowledges
	 * and clears it.
	 */
	boolean isLearning = false;
	String[] tireIdArr = new String[] { DEFAULT_ID, DEFAULT_ID, DEFAULT_ID, DEFAULT_ID };
	/**
	 * Position of the last learn request, or -1 for none; LearnReceiver drops learn replies for
	 * any other position and resets this to -1 on failure.
	 */
	int lastLearnIndex = -1;
	/**
	 * State label written last; it is blanked when a different tire is tapped.
	 */
	TextView lastTV = null;
	
	private MainActivity mActivity;

	Handler mHandler = new Handler();
	
	final void initView() {
		tvInfoFL.setText(tireIdArr[0]);
		tvInfoFR.setText(tireIdArr[1]);
		tvInfoRL.setText(tireIdArr[2]);
		tvInfoRR.setText(tireIdArr[3]);
	}

	private BroadcastReceiver mReceiver = new LearnReceiver(this);

	Runnable checkTireIdArr = new TireIdChecker(this);

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (MainActivity) activity;
	}
	
	@OnClick({R.id.box_fl, R.id.box_fr, R.id.box_rl, R.id.box_rr })
	public void onClick(View v) {
		// Any connection state other than 2 shows a toast and sends nothing.
		if (mActivity.getConnectionState() != 2) {
			Toast.makeText(getActivity(), R.string.bluetooth_invalid, Toast.LENGTH_SHORT).show();
			return;
		}
		int tempIndex = -1;
        switch (v.getId()) {
            case R.id.box_fl:
                tempIndex = 0;
                break;
            case R.id.box_fr:
                tempIndex = 1;
                break;
            case R.id.box_rl:
                tempIndex = 2;
                break;
            case R.id.box_rr:
                tempIndex = 3;
                break;
        }
        // A tap while learning acknowledges, blanks the tapped tire's state label and ends the
        // learning state before the index comparison below runs.
        if (isLearning) {
            sendCmd(CommandFrames.cmdAck);
            tireTvStateArr[tempIndex].setText(null);
            isLearning = false;
        }
		// Tapping the same tire again acknowledges, marks it successful and queries IDs; e.g.
		// tapping FR twice gives tempIndex 1 both times and takes this branch.
		if (lastLearnIndex == tempIndex) {
			sendCmd(CommandFrames.cmdAck);
			lastTV = tireTvStateArr[lastLearnIndex];
			lastTV.setText(R.string.fgt_learn_success);
			sendCmd(CommandFrames.cmdQuery);
		} else {
			if (lastTV != null) {
				lastTV.setText(null);
			}
			lastLearnIndex = tempIndex;
			// Frame template: byte 4 is replaced with the tire's flag byte, and the last byte with
			// TpmsUtil.xorRange over the frame from index 0 to length - 2.
			byte[] learnCmd = new byte[] { (byte) 0x55, (byte) 0xaa, (byte) 0x06, (byte) 0x01, (byte) 0x00, (byte) 0x56 };
			learnCmd[4] = UnitConstants.flagBytes[tempIndex];
            learnCmd[learnCmd.length - 1] = TpmsUtil.xorRange(learnCmd, 0, learnCmd.length - 2);
            sendCmd(learnCmd);
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fgt_learn_switch, null);
		ViewInject.inject(this, view);
		tireTvStateArr = new TextView[] { tvStateFL, tvStateFR, tvStateRL, tvStateRR };

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pelvivel.tpms.ACTION_RESP_ID_LEARN");
		filter.addAction("com.pelvivel.tpms.ACTION_RESP_QUERY_TIREID");
		filter.addAction("com.pelvivel.tpms.state_change");
		// Registered here and unregistered in onDestroyView, so replies reach the fragment only
		// while its view exists.
		getActivity().registerReceiver(mReceiver, filter);
		return view;
	}

	final void sendCmd(byte[] command) {
		Intent i = new Intent("com.pelvivel.tpms.send_cmd");
		i.putExtra("extra_data", command);
		// The fragment never writes to the connection itself; the frame travels in extra_data of a
		// send_cmd broadcast.
		getActivity().sendBroadcast(i);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(mReceiver);
		// Stops the ID poll so it cannot touch the labels after the view is gone.
		mHandler.removeCallbacks(checkTireIdArr);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume starts from placeholders, so IDs are queried again rather than kept from
		// earlier.
		tireIdArr = new String[] { DEFAULT_ID, DEFAULT_ID, DEFAULT_ID, DEFAULT_ID };
		initView();
		sendCmd(CommandFrames.cmdAck);
		// Starts the repeating ID poll, once: a poll left from before a pause is removed first;
		// onDestroyView removes it.
		mHandler.removeCallbacks(checkTireIdArr);
		mHandler.post(checkTireIdArr);
	}
}
