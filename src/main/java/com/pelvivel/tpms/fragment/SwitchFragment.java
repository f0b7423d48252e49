/*
 * Screen for swapping the sensor IDs of two tire positions, indexed 0 to 3 as FL, FR, RL, RR. Taps
 * pick a first tire into switchA and a second into switchB, highlighting each box. Two different
 * picks open a confirmation dialog whose buttons are handled by SendCmdClickListener and
 * ResetClickListener, and reset() returns the screen to no selection. tireIdArr returns to
 * placeholders on each resume, and initView copies it into the info labels. SwitchReceiver,
 * SwitchHandler and the two runnables share this state through the package-visible fields.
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
import com.pelvivel.tpms.widget.TipDialog;
import com.miri.android.comm.view.ViewInject;
import com.miri.android.comm.view.annotation.ViewId;
import com.miri.android.comm.view.annotation.event.OnClick;

public class SwitchFragment extends Fragment {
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

	@ViewId(R.id.box_fl)
	private View boxFL;
	@ViewId(R.id.box_fr)
	private View boxFR;
	@ViewId(R.id.box_rl)
	private View boxRL;
	@ViewId(R.id.box_rr)
	private View boxRR;

	/**
	 * Four displayed IDs, DEFAULT_ID until filled; reset() redraws the labels from this array.
	 */
	String[] tireIdArr = new String[] { DEFAULT_ID, DEFAULT_ID, DEFAULT_ID, DEFAULT_ID };

	/**
	 * -99 means no tire is picked; a set switchB means a pair is waiting on the dialog.
	 */
	int switchA = -99, switchB = -99;
	private MainActivity mActivity;

	private BroadcastReceiver mReceiver = new SwitchReceiver(this);
	
	Handler mHandler = new SwitchHandler(this);

	Runnable clearState = new ResetRunnable(this);
	Runnable checkTireIdArr = new CheckTireIdRunnable(this);
	
	@OnClick({ R.id.box_fl, R.id.box_fr, R.id.box_rl, R.id.box_rr })
	public void onClick(View v) {
		if (mActivity.getConnectionState() != 2) {
			Toast.makeText(getActivity(), R.string.bluetooth_invalid, Toast.LENGTH_SHORT).show();
			return;
		}
		// Once a second tire is picked, taps are ignored until reset() clears switchB.
		if (switchB != -99) return;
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
        default:
            return;
        }
        // The box stays highlighted until reset() deactivates all four.
        v.setActivated(true);
        if (switchA == -99) {
            switchA = tempIndex;
        } else {
            switchB = tempIndex;
            // Picking the same tire twice cancels the selection.
            if (switchA == switchB) {
                reset();
            } else {
                // Because the dialog is not cancelable, it stays up until a button is pressed, and
                // the pair stays selected meanwhile.
                new TipDialog(getActivity()).create()
                        .setTitle(getString(R.string.switch_dialog_title)).setMessage(getString(R.string.switch_dialog_msg))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.switch_dialog_ok), new SendCmdClickListener(this))
                        .setNegativeButton(getString(R.string.switch_dialog_later), new ResetClickListener(this))
                        .setCancelable(false).show();
            }
        }
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reuses the learn screen's layout, so the same view ids are injected.
		View view = inflater.inflate(R.layout.fgt_learn_switch, null);
		ViewInject.inject(this, view);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pelvivel.tpms.ACTION_RESP_ID_SWITCH");
		filter.addAction("com.pelvivel.tpms.ACTION_RESP_QUERY_TIREID");
		filter.addAction("com.pelvivel.tpms.state_change");
		// Registered here and unregistered in onDestroyView.
		getActivity().registerReceiver(mReceiver, filter);

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(mReceiver);
		mHandler.removeCallbacks(checkTireIdArr);
	}

	final void initView() {
		tvInfoFL.setText(tireIdArr[0]);
		tvInfoFR.setText(tireIdArr[1]);
		tvInfoRL.setText(tireIdArr[2]);
		tvInfoRR.setText(tireIdArr[3]);
	}

	final void reset() {
		switchB = -99;
		switchA = -99;
		boxFL.setActivated(false);
		boxFR.setActivated(false);
		boxRL.setActivated(false);
		boxRR.setActivated(false);
		initView();
		// Cancels a pending clearState so it cannot fire after this reset.
		mHandler.removeCallbacks(clearState);
	}

	final void sendCmd(byte[] command) {
		Intent i = new Intent("com.pelvivel.tpms.send_cmd");
		i.putExtra("extra_data", command);
		getActivity().sendBroadcast(i);
	}

	@Override
	public void onResume() {
		super.onResume();
		// IDs go back to placeholders on every resume and are read again through the poll.
		tireIdArr = new String[] { DEFAULT_ID, DEFAULT_ID, DEFAULT_ID, DEFAULT_ID };
		initView();
		// One poll at a time: a resume without a new view must not start a second one.
		mHandler.removeCallbacks(checkTireIdArr);
		mHandler.post(checkTireIdArr);
	}
}
