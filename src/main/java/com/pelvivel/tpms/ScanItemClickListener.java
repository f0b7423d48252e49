/*
 * Binds the tapped scan result through ScanActivity.bind. The position is used directly as the
 * adapter index, which holds while the list has no header views.
 */
package com.pelvivel.tpms;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

/**
 * The scan list's OnItemClickListener: binds the device that was chosen
 * 
 */
class ScanItemClickListener implements OnItemClickListener {

    ScanItemClickListener(ScanActivity scanActivity) {
        this.scanActivity = scanActivity;
    }

    final ScanActivity scanActivity;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        scanActivity.bind(scanActivity.deviceList.get(position));
    }

}
