/*
 * Reacts to an update check result. Only status 0, an available update, does anything: it turns
 * the main screen's update menu text red with the new-edition label and shows the Umeng update
 * dialog for the response. Every other status is ignored.
 */
package com.pelvivel.tpms;

import android.graphics.Color;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 版本更新的检查监听器，用于监听检查版本更新过程中的状态
 * 
 */
class UpdateCheckListener implements UmengUpdateListener {
    UpdateCheckListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    final MainActivity mainActivity;

    @Override
    public void onUpdateReturned(int updateStatus, UpdateResponse updateResponse) {
        switch (updateStatus) {
        case 0: // has update
            mainActivity.updateMenuText.setText(R.string.menu_new_edition);
            mainActivity.updateMenuText.setTextColor(Color.RED);
            UmengUpdateAgent.showUpdateDialog(mainActivity, updateResponse);
            break;
        default:
            break;
        }
    }
}
