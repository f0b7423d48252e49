/*
 * Exits the main screen on click: it stops MyBTService, then finishes MainActivity.
 */
package com.pelvivel.tpms;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.pelvivel.tpms.component.MyBTService;

class ExitClickListener implements OnClickListener {

    ExitClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        // A started service outlives its activity, so it is stopped explicitly before the finish.
        mainActivity.stopService(new Intent(mainActivity,
                MyBTService.class));
        mainActivity.finish();
    }

    final MainActivity mainActivity;

}
