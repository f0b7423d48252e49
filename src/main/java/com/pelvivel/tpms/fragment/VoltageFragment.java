/*
 * Per-tire voltage screen that reuses the learn/switch layout and shows "--V" in each info label
 * until readings arrive. VoltageReceiver handles voltage query replies and state changes, and the
 * queryVoltage runnable is posted on mHandler from onResume. Both end in onDestroyView.
 */
package com.pelvivel.tpms.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvivel.tpms.MainActivity;
import com.pelvivel.tpms.R;
import com.miri.android.comm.LogUtil;
import com.miri.android.comm.view.ViewInject;
import com.miri.android.comm.view.annotation.ViewId;

public class VoltageFragment extends Fragment {

	@ViewId(R.id.tv_fl_info)
	TextView tvInfoFL;

	@ViewId(R.id.tv_fr_info)
	TextView tvInfoFR;

	@ViewId(R.id.tv_rl_info)
	TextView tvInfoRL;

	@ViewId(R.id.tv_rr_info)
	TextView tvInfoRR;

	private MainActivity mActivity;

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler();

	/**
	 * Placeholders shown on every resume, before fresh readings come in.
	 */
	final void initView() {
		tvInfoFL.setText("--V");
		tvInfoFR.setText("--V");
		tvInfoRL.setText("--V");
		tvInfoRR.setText("--V");
	}

	Runnable queryVoltage = new VoltageRefreshRunnable(this);
	
	private BroadcastReceiver mReceiver = new VoltageReceiver(this);

	@Override
	public void onAttach(Activity activity) {
		LogUtil.log("fgt onAttach");
		super.onAttach(activity);
		mActivity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.log("fgt onCreateView");
		// Same layout as LearnFragment and SwitchFragment; only the four info labels are injected
		// here.
		View view = inflater.inflate(R.layout.fgt_learn_switch, null);
		ViewInject.inject(this, view);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pelvivel.tpms.ACTION_RESP_QUERY_TIRE_VOLTAGE");
		filter.addAction("com.pelvivel.tpms.state_change");
		// Registered here and unregistered in onDestroyView, so voltage replies arrive only while
		// the view exists.
		getActivity().registerReceiver(mReceiver, filter);
		return view;
	}

	@Override
	public void onDestroyView() {
		LogUtil.log("fgt onDestroyView");
		// Removed before unregistering, so the runnable cannot run against a destroyed view.
		mHandler.removeCallbacks(queryVoltage);
		getActivity().unregisterReceiver(mReceiver);
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		LogUtil.log("fgt onDetach");
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
		initView();
		// Starts queryVoltage on every resume, once: a chain left from before a pause is removed
		// first; onDestroyView removes it.
		mHandler.removeCallbacks(queryVoltage);
		mHandler.post(queryVoltage);
	}
}
