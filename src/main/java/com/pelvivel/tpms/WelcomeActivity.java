/*
 * Shows the welcome layout and posts message 1 to WelcomeHandler 1500 ms later; StartTest sees
 * MainActivity started and this screen finishing after that delay.
 */
package com.pelvivel.tpms;

import android.os.Bundle;

import com.miri.android.comm.view.ViewInject;
import com.miri.android.comm.view.annotation.LayoutId;

/**
 * 欢迎界面，短暂显示后由WelcomeHandler打开主界面
 * 
 */
@LayoutId(R.layout.welcome)
public class WelcomeActivity extends BaseActivity {

    private WelcomeHandler handler = new WelcomeHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewInject.inject(this);
        handler.sendEmptyMessageDelayed(1, 1500);
    }
}
