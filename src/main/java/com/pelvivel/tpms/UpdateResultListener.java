/*
 * Turns an update check result into feedback on MainActivity. Status 0 opens a TipDialog titled
 * with the response's version and showing its update log. Its download button runs
 * DownloadClickListener and its cancel button runs CancelClickListener, and both receive this
 * listener. Statuses 1, 2 and 3 show long toasts for no update, no Wi-Fi and timeout; other
 * statuses do nothing.
 */
package com.pelvivel.tpms;

import android.widget.Toast;

import com.pelvivel.tpms.widget.TipDialog;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 版本更新的检查结果监听器。在检查完成后，该类将根据不同的检查结果给与用户提示
 * 
 */
class UpdateResultListener implements UmengUpdateListener {

    UpdateResultListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onUpdateReturned(int updateStatus,
            UpdateResponse updateResponse) {
        switch (updateStatus) {
        case 0: // has update
            // The title resource is used as a format pattern with the version as its only
            // argument; a second placeholder in it would make format throw.
            TipDialog tip = new TipDialog(mainActivity);
            tip.create()
                    .setTitle(

                            String.format(
                                    mainActivity.getString(R.string.dialog_update_title),
                                    updateResponse.version))
                    .setMessage(updateResponse.updateLog)
                    .setCancelable(false)
                    .setPositiveButton(
                            mainActivity.getString(R.string.dialog_update_btn_download),
                            new DownloadClickListener(this,updateResponse))
                    .setNegativeButton(
                            mainActivity.getString(R.string.dialog_update_btn_cancel),
                            new CancelClickListener(this)).setCancelable(true)
                    .show();
            break;
        case 1: // has no update
            Toast.makeText(mainActivity,
                    R.string.update_toast_no_update,
                    Toast.LENGTH_LONG).show();
            break;
        case 2: // none wifi
            Toast.makeText(mainActivity,
                    R.string.update_toast_no_wifi,
                    Toast.LENGTH_LONG).show();
            break;
        case 3: // time out
            Toast.makeText(mainActivity,
                    R.string.update_toast_timeout,
                    Toast.LENGTH_LONG).show();
            break;
        default:
            break;
        }
    }


    /**
     * Package-visible so DownloadClickListener can reach the activity as
     * resultListener.mainActivity.
     */
    final MainActivity mainActivity;
}
