/*
 * No-op click handler for the cancel choice of the settings reset dialog; onClick returns at once
 * and leaves every stored limit as it was.
 */
package com.pelvivel.tpms;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 取消重置配置的OnClickListener，点击后不执行任何操作
 * 
 */
class SettingsCancelClickListener implements OnClickListener{


    SettingsCancelClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    final SettingsActivity settingsActivity;

    @Override
    public void onClick(View v) {
        return;
    }

}
