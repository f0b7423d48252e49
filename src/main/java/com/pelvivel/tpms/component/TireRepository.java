package com.pelvivel.tpms.component;

import android.content.Context;

import com.pelvivel.tpms.bean.PressureReading;
import com.pelvivel.tpms.bean.TireData;
import com.miri.android.comm.PrefUtil;

/**
 * Contains data for user interface that is valid in a process.
 */
public class TireRepository {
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
		Settings.pressureUnit = PrefUtil.getInt(ctx, "pressure_unit", 2);// 通过pressureUnit=2更改默认压力单位
		Settings.temperatureUnit = PrefUtil.getInt(ctx, "temperature_unit", 0);
		Settings.alarmVolumeOn = PrefUtil.getBoolean(ctx, "alarm_vol_on", true);
		Settings.pressureLower = PrefUtil.getInt(ctx, "pressure_lower_value", 18 * 10);
		Settings.pressureUpper = PrefUtil.getInt(ctx, "pressure_upper_value", 30 * 10);
		Settings.temperatureUpper = PrefUtil.getInt(ctx, "temperature_upper_value", 75);
		Settings.keepScreenOn = PrefUtil.readBoolean(ctx, "keep_screen_on");
		Settings.readInterval = PrefUtil.readInt(ctx, "read_interval");

		for (TireData data : tires) {
			data.statusText = TpmsUtil.describeAlarms(ctx, data);
		}
	}
}
