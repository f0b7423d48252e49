/*
 * Restores the default limits once the reset is confirmed. It writes pressure upper 300, pressure
 * lower 180 and temperature upper 75, then moves the SettingsActivity bars to match.
 */
package com.pelvivel.tpms;

import android.view.View;
import android.view.View.OnClickListener;

import com.miri.android.comm.PreferenceUtil;

/**
 * 重置配置参数，恢复默认设置OnClickListener，用于点击事件中将压力和温度上下限恢复默认配置值，并刷新进度条
 * 
 */
class ResetDefaultsClickListener implements OnClickListener{


    ResetDefaultsClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    final SettingsActivity settingsActivity;

    @Override
    public void onClick(View v) {
        PreferenceUtil.putInt(settingsActivity, "pressure_upper_value", 300);
        PreferenceUtil.putInt(settingsActivity, "pressure_lower_value", 180);
        PreferenceUtil.putInt(settingsActivity, "temperature_upper_value", 75);
        // Positions follow the activity's offsets: 300-100=200, 180-100=80, 75+40=115. Each move
        // fires onProgressChanged, which refreshes the labels.
        settingsActivity.pressureUpperSeekBar.setProgress(200);
        settingsActivity.pressureLowerSeekBar.setProgress(80);
        settingsActivity.temperatureUpperSeekBar.setProgress(115);
    }

}
