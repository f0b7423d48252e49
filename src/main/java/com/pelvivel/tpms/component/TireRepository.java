/*
 * Process-wide static store for the four tires and the battery voltage reading, written by the
 * service's packet parser and read elsewhere in the app. reset swaps in new objects instead of
 * clearing fields, so code holding an old TireData or PressureReading keeps stale values.
 * loadSettings copies preferences into Settings.
 */
package com.pelvivel.tpms.component;

import android.content.Context;

import com.pelvivel.tpms.bean.PressureReading;
import com.pelvivel.tpms.bean.TireData;
import com.miri.android.comm.PreferenceUtil;

/**
 * Contains data for user interface that is valid in a process.
 */
public class TireRepository {
	/**
	 * Indexes 0 to 3 match the tire positions parseCommand derives from command values 0x00, 0x01,
	 * 0x10 and 0x11.
	 */
	public static TireData[] tires = { new TireData(), new TireData(), new TireData(),
			new TireData() };

	public static PressureReading voltageReading = new PressureReading();

	/** initialize all data */
	public static void reset() {
		tires = new TireData[] { new TireData(), new TireData(), new TireData(), new TireData() };
		voltageReading = new PressureReading();
	}

	/** load data from settings file of user interface */
	public static void loadSettings(Context ctx) {
		Settings.pressureUnit = PreferenceUtil.getInt(ctx, "pressure_unit", 2);// 通过pressureUnit=2更改默认压力单位
		Settings.temperatureUnit = PreferenceUtil.getInt(ctx, "temperature_unit", 0);
		Settings.alarmVolumeOn = PreferenceUtil.getBoolean(ctx, "alarm_vol_on", true);
		// Both pressure bounds are stored as ints and widen to double, with defaults of 180 and
		// 300.
		Settings.pressureLower = PreferenceUtil.getInt(ctx, "pressure_lower_value", 18 * 10);
		Settings.pressureUpper = PreferenceUtil.getInt(ctx, "pressure_upper_value", 30 * 10);
		Settings.temperatureUpper = PreferenceUtil.getInt(ctx, "temperature_upper_value", 75);
		Settings.keepScreenOn = PreferenceUtil.getBoolean(ctx, "keep_screen_on", true);
		Settings.readInterval = PreferenceUtil.getInt(ctx, "read_interval", 0);

		// Runs after every Settings field is assigned, so describeAlarms sees the new values for
		// each tire.
		for (TireData data : tires) {
			data.statusText = TpmsUtil.describeAlarms(ctx, data);
		}
	}
}
