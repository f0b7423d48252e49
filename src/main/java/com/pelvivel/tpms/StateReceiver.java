/*
 * Shows connection state changes in MainActivity. On the "com.pelvivel.tpms.state_change" action,
 * it stores the int extra "extra_data" (0 when absent) as connectionState. It then sets the action
 * bar title to the base title followed by the state text in parentheses.
 */
package com.pelvivel.tpms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvivel.tpms.component.TpmsUtil;

/**
 * 广播接收器，接收TPMS连接状态改变的广播，并在标题栏显示当前连接状态
 * 
 */
class StateReceiver extends BroadcastReceiver {
    final MainActivity mainActivity;

    StateReceiver(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.pelvivel.tpms.state_change".equals(intent.getAction())) {
            int state = intent.getIntExtra("extra_data", 0);
            mainActivity.connectionState = state;
            mainActivity.getSupportActionBar().setTitle(mainActivity.baseTitle + "(" + TpmsUtil.getStateString(mainActivity, mainActivity.connectionState) + ")");
        }
    }
    
}
