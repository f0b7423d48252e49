/*
 * Lets the user edit the monitor's stored preferences and keeps the screen in step with them.
 * onStart loads every stored value into the views, using fixed offsets between bar positions and
 * stored limits. The checkbox, radio and seek bar handlers write changes through PreferenceUtil
 * and update the static Settings fields where needed. The seek bar handler also reloads
 * TireRepository. refreshSeekBarText builds the labels from stored preferences, not from the bars.
 */
package com.pelvivel.tpms;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.pelvivel.tpms.component.Settings;
import com.pelvivel.tpms.component.TireRepository;
import com.pelvivel.tpms.component.TpmsUtil;
import com.pelvivel.tpms.widget.TipDialog;
import com.miri.android.comm.LogUtil;
import com.miri.android.comm.PreferenceUtil;
import com.miri.android.comm.view.ViewInject;
import com.miri.android.comm.view.annotation.LayoutId;
import com.miri.android.comm.view.annotation.ViewId;
import com.miri.android.comm.view.annotation.event.OnCheckBoxCheckedChange;
import com.miri.android.comm.view.annotation.event.OnClick;
import com.miri.android.comm.view.annotation.event.OnRadioCheckedChange;

/**
 * 设置Activity，响应用户操作来修改轮胎的默认参数配置
 * 
 */
@LayoutId(R.layout.settings)
public class SettingsActivity extends BaseActivity implements
        OnSeekBarChangeListener {

    
    //绑定名称显示View，显示已绑定的蓝牙名称
    @ViewId(R.id.bind_name)
    private TextView bindNameView;

    //绑定ID显示View，显示已绑定的蓝牙MAC地址
    @ViewId(R.id.bind_id)
    private TextView bindMacView;

    //开机自启动CheckBox控件
    @ViewId(R.id.auto_boot)
    private CheckBox autoBootCheckBox;

    //保持屏幕常亮CheckBox控件
    @ViewId(R.id.keep_screen_on)
    private CheckBox keepScreenOnCheckBox;
    
    //异常声音告警CheckBox控件，是否开启异常告警声音
    @ViewId(R.id.alarmVolumeCheckBox)
    private CheckBox alarmVolumeCheckBox;
    
    //电压显示控件，是否显示电压信息
    @ViewId(R.id.showVoltageCheckBox)
    private CheckBox showVoltageCheckBox;
    
    /**
     * onStart checks the child at the saved pressure_unit index (default 2). The layout's button
     * order must therefore match the handler's numbering: 0 kgf, 1 psi, 2 kPa.
     */
    @ViewId(R.id.pressure_unit_group)
    private RadioGroup pressureUnitGroup;
    
    /**
     * Same index rule for temperature_unit: 0 Celsius, 1 Fahrenheit, default 0.
     */
    @ViewId(R.id.temperature_unit_group)
    private RadioGroup temperatureUnitGroup;
    
    //压力范围上限SeekBar控件
    @ViewId(R.id.pressure_upper_bar)
    SeekBar pressureUpperSeekBar;
    
    //压力范围下限SeekBar控件
    @ViewId(R.id.pressure_lower_bar)
    SeekBar pressureLowerSeekBar;
    
    //温度范围上限SeekBar控件
    @ViewId(R.id.temp_upper_bar)
    SeekBar temperatureUpperSeekBar;
    
    /**
     * Read interval bar; its position is saved unchanged under read_interval, from 0 to 50.
     */
    @ViewId(R.id.read_interval)
    private SeekBar readIntervalSeekBar;
    
    /**
     * Shows the stored read interval as a number plus "ms"; for example, 20 becomes "20ms".
     */
    @ViewId(R.id.read_interval_summary)
    private TextView readIntervalText;
    
    /**
     * These limit labels are filled only by refreshSeekBarText, in the stored units.
     */
    @ViewId(R.id.pressure_upper_progress)
    private TextView pressureUpperText;
    
    @ViewId(R.id.pressure_lower_progress)
    private TextView pressureLowerText;
    
    @ViewId(R.id.temp_upper_progress)
    private TextView temperatureUpperText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle(R.string.menu_settings);
        // Runs before any view field is touched; onStart, which always follows onCreate, reads
        // them.
        ViewInject.inject(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // An empty or missing bind_mac counts as unbound: the name view is hidden and the MAC view
        // shows the none text.
        String bindMac = PreferenceUtil.getString(this, "bind_mac");
        if (bindMac != null && bindMac.length() > 0) {
            String bindName = PreferenceUtil.getString(this, "bind_name");
            bindNameView.setText(bindName);
            bindMacView.setText(bindMac);
            bindNameView.setVisibility(View.VISIBLE);
            // A saved BLE binding shows its name in blue, a classic one in black.
            if(PreferenceUtil.getBoolean(this, "bind_isble", false)){
                bindNameView.setTextColor(Color.BLUE);
            }else{
                bindNameView.setTextColor(Color.BLACK);
            }
            
        } else {
            bindNameView.setVisibility(View.GONE);
            bindMacView.setText(R.string.settings_bind_none);
        }
        boolean autoBoot = PreferenceUtil.getBoolean(this, "auto_boot", false);
        autoBootCheckBox.setChecked(autoBoot);
        boolean keepScreenOn = PreferenceUtil.getBoolean(this, "keep_screen_on", true);
        keepScreenOnCheckBox.setChecked(keepScreenOn);
        boolean alarmVolumeOn = PreferenceUtil.getBoolean(this, "alarm_vol_on", true);
        alarmVolumeCheckBox.setChecked(alarmVolumeOn);
        boolean showVoltage = PreferenceUtil.getBoolean(this, "show_voltage", false);
        showVoltageCheckBox.setChecked(showVoltage);
        // The value is used directly as a child index, and getChildAt returns null for an index
        // outside the group's children.
        int pressureUnit = PreferenceUtil.getInt(this, "pressure_unit", 2);
        ((RadioButton)pressureUnitGroup.getChildAt(pressureUnit)).setChecked(true);
        int temperatureUnit = PreferenceUtil.getInt(this, "temperature_unit", 0);
        ((RadioButton)temperatureUnitGroup.getChildAt(temperatureUnit)).setChecked(true);
        // Ranges: pressure bars 0-700 stand for 100-800 (position = value - 100); temperature
        // 0-165 stands for -40 to 125 (position = value + 40).
        pressureUpperSeekBar.setMax(700);
        pressureLowerSeekBar.setMax(700);
        temperatureUpperSeekBar.setMax(165);
        readIntervalSeekBar.setMax(50);
        // The listeners are attached before the positions are set. Each setProgress that moves a
        // bar then calls onProgressChanged with fromUser false, which refreshes the labels without
        // writing preferences.
        pressureUpperSeekBar.setOnSeekBarChangeListener(this);
        pressureLowerSeekBar.setOnSeekBarChangeListener(this);
        temperatureUpperSeekBar.setOnSeekBarChangeListener(this);
        readIntervalSeekBar.setOnSeekBarChangeListener(this);
        // Default 300 puts the upper bar at 200; default 180 puts the lower bar at 80.
        int pressureUpperValue = PreferenceUtil.getInt(this, "pressure_upper_value", 300);
        pressureUpperSeekBar.setProgress(pressureUpperValue - 100);
        int pressureLowerValue = PreferenceUtil.getInt(this, "pressure_lower_value", 180);
        pressureLowerSeekBar.setProgress(pressureLowerValue - 100);
        // Default 75 gives position 115; a stored -40 would give 0.
        int temperatureUpperValue = PreferenceUtil.getInt(this, "temperature_upper_value", 75);
        temperatureUpperSeekBar.setProgress(temperatureUpperValue + 40);
        int readInterval = PreferenceUtil.getInt(this, "read_interval", 0);
        readIntervalSeekBar.setProgress(readInterval);
        // Covers bars whose position did not change, since setProgress to the same value fires no
        // callback.
        refreshSeekBarText();
    }
    
    /**
     * Writes each checkbox to its own boolean key; only the alarm sound box has effects beyond
     * storage.
     */
    @OnCheckBoxCheckedChange( { R.id.alarmVolumeCheckBox,
        R.id.auto_boot, R.id.keep_screen_on , R.id.showVoltageCheckBox})
    private void onCheckedChanged(CompoundButton btn, boolean isChecked) {
        switch (btn.getId()) {
        case R.id.auto_boot:
            PreferenceUtil.putBoolean(this, "auto_boot", isChecked);
            break;
        case R.id.keep_screen_on:
            PreferenceUtil.putBoolean(this, "keep_screen_on", isChecked);
            break;
        case R.id.alarmVolumeCheckBox:
            PreferenceUtil.putBoolean(this, "alarm_vol_on", isChecked);
            // The static Settings copy already holds the new value when the broadcast goes out.
            Settings.alarmVolumeOn = isChecked;
            //广播告警声音开关状态的变化
            Intent intent = new Intent("com.pelvivel.tpms.alarm_sound");
            // The intent carries only the action, with no extra for the new state.
            sendBroadcast(intent);
            break;
        case R.id.showVoltageCheckBox:
            PreferenceUtil.putBoolean(this, "show_voltage", isChecked);
            break;
        default:
            break;
        }
    }

    /**
     * Saves the selected unit of whichever group changed, copies both stored units into Settings,
     * then forces every limit label to redraw.
     */
    @OnRadioCheckedChange({R.id.pressure_unit_group, R.id.temperature_unit_group})
    private void onCheckedChanged(RadioGroup group, int checkId) {
    	switch(checkId) {
    	case R.id.pressure_kgf:
    		PreferenceUtil.putInt(this, "pressure_unit", 0);
    		break;
    	case R.id.pressure_psi:
    		PreferenceUtil.putInt(this, "pressure_unit", 1);
    		break;
    	case R.id.pressure_kpa:
    		PreferenceUtil.putInt(this, "pressure_unit", 2);
    		break;
    	case R.id.temperature_celsius:
    		PreferenceUtil.putInt(this, "temperature_unit", 0);
    		break;
    	case R.id.temperature_fahrenheit:
    		PreferenceUtil.putInt(this, "temperature_unit", 1);
    		break;
    	}
    	// Both units are reloaded after either change, so Settings matches the preferences for
    	// both groups.
    	Settings.pressureUnit = PreferenceUtil.getInt(this, "pressure_unit");
    	Settings.temperatureUnit = PreferenceUtil.getInt(this, "temperature_unit");
    	//通过刷新Seekbar的进度来刷新当前配置上下限
    	int pressureUpper = pressureUpperSeekBar.getProgress();
    	pressureUpperSeekBar.setProgress(0);
    	pressureUpperSeekBar.setProgress(pressureUpper);
    	int pressureLower = pressureLowerSeekBar.getProgress();
    	pressureLowerSeekBar.setProgress(0);
    	pressureLowerSeekBar.setProgress(pressureLower);
    	int temperatureUpper = temperatureUpperSeekBar.getProgress();
    	temperatureUpperSeekBar.setProgress(0);
    	temperatureUpperSeekBar.setProgress(temperatureUpper);
    }
    
    /**
     * 刷新配置项上下限进度条对应的文本显示。该方法将会读取当前保存的配置项参数，生成文本内容
     */
    private void refreshSeekBarText() {
        // These defaults match onStart's (pressure unit 2, temperature unit 0, limits 300, 180 and
        // 75), so labels and bars agree before anything is saved.
        int pressureUnit = PreferenceUtil.getInt(this, "pressure_unit", 2);
        int temperatureUnit = PreferenceUtil.getInt(this, "temperature_unit", 0);
        int pressureUpper = PreferenceUtil.getInt(this, "pressure_upper_value", 300);
        String pressureUpperStr = TpmsUtil.formatPressureWithUnit(pressureUpper, pressureUnit);
        pressureUpperText.setText(pressureUpperStr);
        int pressureLower = PreferenceUtil.getInt(this, "pressure_lower_value", 180);
        String pressureLowerStr = TpmsUtil.formatPressureWithUnit(pressureLower, pressureUnit);
        pressureLowerText.setText(pressureLowerStr);
        int temperature = PreferenceUtil.getInt(this, "temperature_upper_value", 75);
        String temperatureStr = TpmsUtil.formatTemperatureWithUnit(temperature, temperatureUnit);
        temperatureUpperText.setText(temperatureStr);
        int readInterval = PreferenceUtil.getInt(this, "read_interval", 0);
        readIntervalText.setText(readInterval + "ms");
    }
    
    /**
     * choose_bind opens ScanActivity; onStart rereads bind_mac when this screen comes back to the
     * front.
     */
    @OnClick( { R.id.reset, R.id.choose_bind })
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.choose_bind:
            Intent intent = new Intent(this, ScanActivity.class);
            startActivity(intent);
            break;
        case R.id.reset:
            TipDialog tipDialog = new TipDialog(this);
            // Slots and labels are swapped. The positive slot says cancel and runs the no-op
            // SettingsCancelClickListener; the negative slot says OK and runs
            // ResetDefaultsClickListener.
            tipDialog.create().setTitle(getString(R.string.dialog_info_title))
                    .setMessage(getString(R.string.settings_reset_confirm))
                    .setCancelable(false)
                    .setPositiveButton(
                            getString(R.string.dialog_btn_cancel),
                            new SettingsCancelClickListener(this))
                    .setNegativeButton(
                            getString(R.string.dialog_btn_ok),
                            new ResetDefaultsClickListener(this))
                    .setCancelable(true).show();
            break;
        default:
            break;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android.widget.SeekBar, int, boolean)
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        LogUtil.log("debug onProgressChanged:" + progress);
        // Only user drags write preferences. Programmatic moves from onStart, the radio handler,
        // the reset or the snap-backs below go straight to the refresh and reload.
        switch (seekBar.getId()) {
        case R.id.pressure_upper_bar:
            if(fromUser){
                int pressureLower = pressureLowerSeekBar.getProgress();
                // Upper may not go below lower. With lower at 80 (value 180), a drag to 50 snaps
                // the upper bar back to 80 and returns; the nested setProgress call does the
                // refresh.
                if(progress < pressureLower){
                    seekBar.setProgress(pressureLower);
                    return;
                }
                PreferenceUtil.putInt(this, "pressure_upper_value", progress + 100);
            }
            break;
        case R.id.pressure_lower_bar:
            if(fromUser){
                int pressureUpper = pressureUpperSeekBar.getProgress();
                // Mirror rule: the lower bar cannot pass the upper bar's position.
                if(progress > pressureUpper){
                    seekBar.setProgress(pressureUpper);
                    return;
                }
                PreferenceUtil.putInt(this, "pressure_lower_value", progress + 100);
            }
            break;
        case R.id.temp_upper_bar:
            if(fromUser){
                // Position 115 is stored as 75, and position 0 as -40.
                PreferenceUtil.putInt(this, "temperature_upper_value", progress - 40);
            }
            break;
        case R.id.read_interval:
            if(fromUser){
                PreferenceUtil.putInt(this, "read_interval", progress);
            }
            break;
        default:
            break;                
        }
        refreshSeekBarText();
        // Runs after every change, from the user or from code, once the labels are rebuilt.
        TireRepository.loadSettings(this);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android.widget.SeekBar)
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /*
     * (non-Javadoc)
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android.widget.SeekBar)
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

}
