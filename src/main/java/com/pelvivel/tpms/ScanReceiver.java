/*
 * Turns Bluetooth discovery broadcasts into ScanActivity state. Each found or renamed device named
 * "TPMS", in any letter case, becomes a DeviceInfo in the activity's device list. Discovery start
 * and finish update the status text and the isScanning flag, then refresh the action view. An
 * empty list at finish shows a short toast. Every write goes to fields of the ScanActivity passed
 * in, so its views and list must exist before this receiver is registered.
 */
package com.pelvivel.tpms;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.pelvivel.tpms.bean.DeviceInfo;
import com.pelvivel.tpms.component.TpmsUtil;
import com.miri.android.comm.LogUtil;

/**
 * 扫描广播的接收器，用于接收系统的扫描结果，提供给扫描Activity使用
 * 
 */
class ScanReceiver extends BroadcastReceiver {

    ScanReceiver(ScanActivity scanActivity) {
        this.scanActivity = scanActivity;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Name changes are handled like finds, so a device whose name arrives late is still
        // listed. DeviceAdapter keeps one entry per address.
        if (BluetoothDevice.ACTION_FOUND.equals(action)
                || BluetoothDevice.ACTION_NAME_CHANGED.equals(action)) {
            BluetoothDevice device = intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // getName() can be null for an unnamed device; the log then prints "null", and
            // equalsIgnoreCase below returns false.
            LogUtil.log("found device:" + device.getName() + ":"
                    + device.getAddress());
            if ("TPMS".equalsIgnoreCase(device.getName())) {
                DeviceInfo info = new DeviceInfo();
                info.address = device.getAddress();
                info.name = device.getName();
                // BLE defaults to false; getType needs API 18, so it is called only where TpmsUtil
                // reports BLE support.
                info.isBle = false;
                if(TpmsUtil.isBleSupported(scanActivity)){
                    info.isBle = device.getType() == BluetoothDevice.DEVICE_TYPE_LE;
                }
                info.bondState = device.getBondState();
                scanActivity.deviceList.add(info);
            }
        } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED
                .equals(action)) {
            scanActivity.scanStateView.setText(R.string.scan_discovery_begin);
            // The flag is set before refreshActionView so the refresh sees the new scanning state.
            scanActivity.isScanning = true;
            scanActivity.refreshActionView();
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
                .equals(action)) {
            LogUtil.log("discover finish");
            scanActivity.scanStateView.setText(R.string.scan_discovery_end);
            if (scanActivity.deviceList.getCount() == 0) {
                Toast.makeText(scanActivity,
                        R.string.scan_device_none,
                        Toast.LENGTH_SHORT).show();
            }
            scanActivity.isScanning = false;
            scanActivity.refreshActionView();
        } else if ("com.pelvivel.tpms.bledevice_found".equals(action)){
        }
    }
    
    final ScanActivity scanActivity;
}
