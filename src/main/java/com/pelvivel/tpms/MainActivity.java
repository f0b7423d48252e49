/*
 * Hosts the four tab pages in one container plus a menu panel, follows the service's connection
 * state and checks for app updates. onCreate injects the views, loads settings, registers the
 * state receiver and only then starts MyBTService; onDestroy unregisters the receiver. A tab click
 * replaces the single page. A menu click opens settings or the web page, or runs a manual update
 * check with its own listener. The action bar item only shows or hides the menu panel.
 */
package com.pelvivel.tpms;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.miri.android.comm.view.ViewInject;
import com.miri.android.comm.view.annotation.LayoutId;
import com.miri.android.comm.view.annotation.ViewId;
import com.miri.android.comm.view.annotation.event.OnClick;
import com.pelvivel.tpms.component.MyBTService;
import com.pelvivel.tpms.component.TireRepository;
import com.pelvivel.tpms.fragment.LearnFragment;
import com.pelvivel.tpms.fragment.MonitorFragment;
import com.pelvivel.tpms.fragment.SwitchFragment;
import com.pelvivel.tpms.fragment.VoltageFragment;
import com.umeng.update.UmengUpdateAgent;

/**
 * 主界面，显示监测、学习、换位和电压四个页面，并提供菜单
 * 
 */
@LayoutId(R.layout.main)
public class MainActivity extends BaseActivity {

    /** Connection state from the service's state_change broadcasts: 0 none, 1 connecting, 2 connected. */
    int connectionState = 0;

    /**
     * App name read in onCreate; with connection state 2 the action bar title reads
     * TPMS(Connected), as StartTest checks.
     */
    String baseTitle;

    /**
     * Read by UpdateTest; when the automatic check in onCreate finds an update, this entry shows
     * the new-edition text in red.
     */
    @ViewId(R.id.menu_update)
    TextView updateMenuText;

    @ViewId(R.id.menu_panel)
    private View menuPanel;

    @ViewId(R.id.menu_exit)
    private View exitMenu;

    private StateReceiver stateReceiver = new StateReceiver(this);

    public int getConnectionState() {
        return connectionState;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection fills the @ViewId fields, so it must run before menuPanel and exitMenu are
        // used below.
        ViewInject.inject(this);
        baseTitle = getString(R.string.app_name);
        TireRepository.loadSettings(this);
        // Registered before the service is started, so no state broadcast sent after the start is
        // missed.
        registerReceiver(stateReceiver, new IntentFilter("com.pelvivel.tpms.state_change"));
        Intent intent = new Intent(this, MyBTService.class);
        intent.putExtra("extra_flag", 1);
        startService(intent);
        menuPanel.setOnClickListener(new EmptyClickListener(this));
        exitMenu.setOnClickListener(new ExitClickListener(this));
        showFragment(new MonitorFragment());
        // The start-up check uses UpdateCheckListener while the menu check sets
        // UpdateResultListener, so each check sets its listener right before calling update.
        UmengUpdateAgent.setUpdateListener(new UpdateCheckListener(this));
        UmengUpdateAgent.update(this);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(stateReceiver);
        super.onDestroy();
    }

    private void showFragment(Fragment fragment) {
        // replace leaves one page in the container, and the transaction is not added to the back
        // stack, so Back does not return to the previous tab.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    @OnClick({ R.id.tab_monitor, R.id.tab_learn, R.id.tab_switch, R.id.tab_voltage,
            R.id.menu_settings, R.id.menu_web, R.id.menu_update })
    private void onClick(View view) {
        // Every handled click closes the menu panel first, tab clicks included.
        menuPanel.setVisibility(View.GONE);
        switch (view.getId()) {
        case R.id.tab_monitor:
            showFragment(new MonitorFragment());
            break;
        case R.id.tab_learn:
            showFragment(new LearnFragment());
            break;
        case R.id.tab_switch:
            showFragment(new SwitchFragment());
            break;
        case R.id.tab_voltage:
            showFragment(new VoltageFragment());
            break;
        case R.id.menu_settings:
            startActivity(new Intent(this, SettingsActivity.class));
            break;
        case R.id.menu_web:
            startActivity(new Intent(this, WebActivity.class));
            break;
        case R.id.menu_update:
            UmengUpdateAgent.setUpdateListener(new UpdateResultListener(this));
            UmengUpdateAgent.update(this);
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.menu).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu is a panel over the screen; the action bar item shows or hides it.
        menuPanel.setVisibility(menuPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        return true;
    }
}
