/*
 * Live tire display: four boxes show pressure, temperature and alarm text read from the static
 * TireRepository, plus an optional voltage line. Nothing is parsed here; refreshTireData redraws
 * from the repository whenever MonitorHandler handles message 102. That message reschedules itself
 * every 3000 ms and is also sent 100 ms after each tire-data broadcast by MonitorReceiver.
 * onResume starts the loop and applies unit labels and display settings, while onPause and
 * onDetach remove pending 102 messages. The receiver is registered in onCreateView and
 * unregistered in onDestroyView.
 */
package com.pelvivel.tpms.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvivel.tpms.R;
import com.pelvivel.tpms.bean.TireData;
import com.pelvivel.tpms.component.Settings;
import com.pelvivel.tpms.component.TireRepository;
import com.pelvivel.tpms.component.TpmsUtil;
import com.pelvivel.tpms.component.UnitConstants;
import com.miri.android.comm.DensityUtil;
import com.miri.android.comm.LogUtil;
import com.miri.android.comm.PreferenceUtil;
import com.miri.android.comm.view.ViewInject;
import com.miri.android.comm.view.annotation.ViewId;
import com.umeng.analytics.MobclickAgent;

public class MonitorFragment extends Fragment {
	
	@ViewId(R.id.tv_fl_temp_num)
	private TextView tvFLTempNum;
	@ViewId(R.id.tv_fr_temp_num)
	private TextView tvFRTempNum;
	@ViewId(R.id.tv_rl_temp_num)
	private TextView tvRLTempNum;
	@ViewId(R.id.tv_rr_temp_num)
	private TextView tvRRTempNum;
	@ViewId(R.id.tv_fl_pressure_num)
	private TextView tvFLPressureNum;
	@ViewId(R.id.tv_fr_pressure_num)
	private TextView tvFRPressureNum;
	@ViewId(R.id.tv_rl_pressure_num)
	private TextView tvRLPressureNum;
	@ViewId(R.id.tv_rr_pressure_num)
	private TextView tvRRPressureNum;
	@ViewId(R.id.tv_fl_alarm)
	private TextView tvFLAlarm;
	@ViewId(R.id.tv_fr_alarm)
	private TextView tvFRAlarm;
	@ViewId(R.id.tv_rl_alarm)
	private TextView tvRLAlarm;
	@ViewId(R.id.tv_rr_alarm)
	private TextView tvRRAlarm;

	@ViewId(R.id.tv_fl_temp_unit)
	private TextView tvFLTempUnit;
	@ViewId(R.id.tv_fr_temp_unit)
	private TextView tvFRTempUnit;
	@ViewId(R.id.tv_rl_temp_unit)
	private TextView tvRLTempUnit;

	@ViewId(R.id.tv_rr_temp_unit)
	private TextView tvRRTempUnit;
	@ViewId(R.id.tv_fl_pressure_unit)
	private TextView tvFLPressureUnit;

	@ViewId(R.id.tv_fr_pressure_unit)
	private TextView tvFRPressureUnit;

	@ViewId(R.id.tv_rl_pressure_unit)
	private TextView tvRLPressureUnit;

	@ViewId(R.id.tv_rr_pressure_unit)
	private TextView tvRRPressureUnit;

	@ViewId(R.id.iv_car)
	private ImageView ivCar;

	@ViewId(R.id.box_fl)
	private View boxFL;
	@ViewId(R.id.box_fr)
	private View boxFR;
	@ViewId(R.id.box_rl)
	private View boxRL;
	@ViewId(R.id.box_rr)
	private View boxRR;
	
	@ViewId(R.id.tv_voltage)
	private TextView tvVoltage;

	/**
	 * Filled in onCreateView in FL, FR, RL, RR order; refreshTireData indexes them by
	 * TireRepository.tires position, so that array must hold at most four entries.
	 */
	private View[] arrBox;
	private TextView[] arrTempNum, arrPressureNum, arrAlarmText;

	private BroadcastReceiver mReceiver = new MonitorReceiver(this);

	@SuppressLint("HandlerLeak")
	Handler mHandler = new MonitorHandler(this);

	final void refreshTireData() {
		LogUtil.log("refreshTireData");
		for (int index = 0; index < TireRepository.tires.length; index++) {
			TireData tire = TireRepository.tires[index];
			// A missing tire shows "--" instead of formatted values, and its alarm text is empty.
			arrPressureNum[index].setText(tire.isMissing() ? "--" : TpmsUtil.formatPressureValue(tire.pressure, Settings.pressureUnit));
			arrTempNum[index].setText(tire.isMissing() ? "--" : TpmsUtil.formatTemperatureValue(tire.temperature,
					Settings.temperatureUnit));
			String text = tire.isMissing() ? "" : tire.statusText;
			// Label and highlight change only when the alarm text differs from what is shown;
			// non-empty text activates the box, while empty or null text deactivates it.
			if (!arrAlarmText[index].getText().equals(text)) {
				arrAlarmText[index].setText(text);
				if (text != null && text.length() > 0) {
					arrBox[index].setActivated(true);
                } else {
                    arrBox[index].setActivated(false);
                }
			}
		}
		// With no reading, the label shows the voltage caption followed by " --V".
		if (TireRepository.voltageReading.isEmpty()) {
			tvVoltage.setText(getString(R.string.voltage) + " --V");
		} else {
			tvVoltage.setText(getString(R.string.voltage) + TpmsUtil.formatVoltage(TireRepository.voltageReading.voltage));
		}
	}

	private void resetAlarmTextWidth() {
		DisplayMetrics d = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(d);
		// Each alarm label gets half of the screen width left after 90 dp; e.g. a 1080 px screen
		// where dp2px gives 270 px yields (1080 - 270) / 2 = 405 px.
		int px = (d.widthPixels - DensityUtil.dp2px(getActivity(), 90.0F)) / 2;
		LogUtil.log("px=" + px);
		LogUtil.log("test=" + DensityUtil.dp2px(getActivity(), 90.0F));
		for (TextView tv : arrAlarmText) {
			// The cast requires each alarm label to sit in a LinearLayout.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv.getLayoutParams();
			lp.width = px;
			tv.setLayoutParams(lp);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		LogUtil.log("onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Screen width changes on rotation, so the alarm widths are recomputed.
		resetAlarmTextWidth();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.log("onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.log("onCreateView");
		View v = inflater.inflate(R.layout.fgt_monitor, null);
		ViewInject.inject(this, v);

		arrTempNum = new TextView[] { tvFLTempNum, tvFRTempNum, tvRLTempNum, tvRRTempNum };
		arrPressureNum = new TextView[] { tvFLPressureNum, tvFRPressureNum, tvRLPressureNum, tvRRPressureNum };
		arrAlarmText = new TextView[] { tvFLAlarm, tvFRAlarm, tvRLAlarm, tvRRAlarm };
		arrBox = new View[] { boxFL, boxFR, boxRL, boxRR };

		resetAlarmTextWidth();

		// Draws the current repository data at once and starts the 3000 ms refresh loop.
		mHandler.sendEmptyMessage(102);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pelvivel.tpms.ACTION_RESP_TIRE_DATA");

		getActivity().registerReceiver(mReceiver, filter);
		return v;
	}

	@Override
	public void onDestroy() {
		LogUtil.log("onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		LogUtil.log("onDestroyView");
		// Pairs with the registration in onCreateView.
		getActivity().unregisterReceiver(mReceiver);
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		// Clears any refresh still queued, including one that MonitorReceiver posted after
		// onPause.
		mHandler.removeMessages(102);
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Analytics page tracking, paired with onPageStart in onResume.
		MobclickAgent.onPageEnd("MonitorFragment");
		LogUtil.log("onPause");
		// Stops the refresh loop while the fragment is not in front; onResume restarts it.
		mHandler.removeMessages(102);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MonitorFragment");
		LogUtil.log("onResume");
		mHandler.sendEmptyMessage(102);
		
		// The unit arrays are indexed by the stored setting values, so those values must lie
		// within each array.
		String unit = UnitConstants.pressureUnits[Settings.pressureUnit];
		tvFLPressureUnit.setText(unit);
		tvFRPressureUnit.setText(unit);
		tvRLPressureUnit.setText(unit);
		tvRRPressureUnit.setText(unit);

		String tu = UnitConstants.temperatureUnits[Settings.temperatureUnit];
		tvFLTempUnit.setText(tu);
		tvFRTempUnit.setText(tu);
		tvRLTempUnit.setText(tu);
		tvRRTempUnit.setText(tu);
		
		// Keep-screen-on follows the setting through the car image view and holds while that view
		// is shown.
		ivCar.setKeepScreenOn(Settings.keepScreenOn);
		
		// The voltage line is hidden unless the show_voltage preference is set, which defaults to
		// false.
		boolean showVoltage = PreferenceUtil.getBoolean(getActivity(), "show_voltage", false);
		tvVoltage.setVisibility(showVoltage ? View.VISIBLE : View.GONE);
	}

}
