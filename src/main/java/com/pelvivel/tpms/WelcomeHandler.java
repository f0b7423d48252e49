/*
 * Moves from the welcome screen to the main screen. A message whose what is 1 starts MainActivity
 * and then finishes WelcomeActivity, so back from the main screen does not return to the welcome
 * screen; other messages are ignored.
 */
package com.pelvivel.tpms;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * 欢迎界面Handler，收到消息后启动主界面并关闭欢迎界面
 * 
 */
class WelcomeHandler extends Handler {

    WelcomeHandler(WelcomeActivity welcomeActivity) {
        this.welcomeActivity = welcomeActivity;
    }

    final WelcomeActivity welcomeActivity;

    /*
     * (non-Javadoc)
     * @see android.os.Handler#dispatchMessage(android.os.Message)
     */
    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
        case 1:
            Intent intent = new Intent(welcomeActivity, MainActivity.class);
            welcomeActivity.startActivity(intent);
            welcomeActivity.finish();
            break;
        default:
            break;
        }
    }
}
