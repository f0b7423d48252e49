/*
 * Lists the sensor boxes that system discovery finds and binds the one the user taps. Scanning is
 * started and stopped only by broadcasts to the service. The discovery broadcasts, received while
 * the screen is resumed, drive isScanning and the progress view. A tap saves the device's address,
 * name and BLE flag to preferences and then broadcasts connect.
 */
package com.pelvivel.tpms;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miri.android.comm.PreferenceUtil;
import com.miri.android.comm.view.ViewInject;
import com.miri.android.comm.view.annotation.LayoutId;
import com.miri.android.comm.view.annotation.ViewId;
import com.miri.android.comm.view.annotation.event.OnClick;
import com.pelvivel.tpms.adapter.DeviceAdapter;
import com.pelvivel.tpms.bean.DeviceInfo;

/**
 * 扫描Activity，列出找到的TPMS设备，选择后绑定并连接
 * 
 */
@LayoutId(R.layout.scan)
public class ScanActivity extends BaseActivity {

    /**
     * ScanTest expects the discovery begin and end texts here.
     */
    @ViewId(R.id.scan_state)
    TextView scanStateView;

    @ViewId(R.id.scan_progress)
    private ProgressBar scanProgress;

    @ViewId(R.id.scan_toggle)
    private Button scanToggle;

    @ViewId(R.id.scan_list)
    private ListView listView;

    @ViewId(R.id.scan_close)
    private View closeView;

    /**
     * Shared with ScanItemClickListener, which maps a tapped position to a device through it.
     */
    DeviceAdapter deviceList;

    /**
     * Not changed in this class; ScanTest sees the progress view appear after DISCOVERY_STARTED
     * and disappear after DISCOVERY_FINISHED.
     */
    boolean isScanning = false;

    ScanHandler handler = new ScanHandler(this);

    private ScanReceiver scanReceiver = new ScanReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewInject.inject(this);
        deviceList = new DeviceAdapter(this);
        listView.setAdapter(deviceList);
        listView.setOnItemClickListener(new ScanItemClickListener(this));
        closeView.setOnClickListener(new CloseClickListener(this));
        // Run once so the screen opens in the stopped look before any discovery broadcast arrives.
        refreshActionView();
        // A scan starts as soon as the screen opens; ScanTest finds the adapter discovering once
        // the looper has run.
        sendBroadcast(new Intent("com.pelvivel.tpms.action_in_startscan"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Discovery events reach this screen only between onResume and onPause.
        registerReceiver(scanReceiver, filter);
    }

    @Override
    protected void onPause() {
        unregisterReceiver(scanReceiver);
        super.onPause();
    }

    /** Shows whether a scan runs: the progress view while it does, and what the toggle will do. */
    void refreshActionView() {
        scanProgress.setVisibility(isScanning ? View.VISIBLE : View.GONE);
        scanToggle.setText(isScanning ? R.string.scan_stop : R.string.scan_start);
    }

    @OnClick(R.id.scan_toggle)
    private void onToggleClick(View view) {
        // The click does not change isScanning; the look changes only when the discovery broadcast
        // comes back.
        sendBroadcast(new Intent(isScanning ? "com.pelvivel.tpms.action_in_stopscan"
                : "com.pelvivel.tpms.action_in_startscan"));
    }

    /** Selects the device, saves it as the bound one and asks the service to connect to it. */
    void bind(DeviceInfo device) {
        deviceList.setSelectDevice(device.address);
        PreferenceUtil.saveStringToSharedPref(this, "bind_mac", device.address);
        PreferenceUtil.saveStringToSharedPref(this, "bind_name", device.name);
        PreferenceUtil.putBoolean(this, "bind_isble", device.isBle);
        // The preferences are written before the connect broadcast, so whatever handles it reads
        // the new binding.
        sendBroadcast(new Intent("com.pelvivel.tpms.connect"));
    }
}
