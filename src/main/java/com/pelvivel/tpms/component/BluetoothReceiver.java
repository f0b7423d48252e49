/*
 * Turns system Bluetooth broadcasts and the app's own actions into changes on MyBTService. Found
 * or renamed devices go into service.deviceList, scan actions drive the adapter, and connect,
 * send_cmd and alarm_sound call into the service. Auto-binding runs while service.bindMissing is
 * true: during discovery the first BLE device named TPMS is saved to the bind_mac, bind_name and
 * bind_isble preferences and connected. If none was, the end of discovery picks the first TPMS
 * entry of any type. scanPending carries a scan request across the adapter being switched on.
 */
package com.pelvivel.tpms.component;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.pelvivel.tpms.R;
import com.pelvivel.tpms.bean.DeviceInfo;
import com.pelvivel.tpms.bean.TireData;
import com.miri.android.comm.LogUtil;
import com.miri.android.comm.PreferenceUtil;

/**
 * Handles system Bluetooth broadcasts plus the app's own com.pelvivel.tpms.* actions, on behalf of
 * MyBTService.
 */
class BluetoothReceiver extends BroadcastReceiver {
    final MyBTService service;

    BluetoothReceiver(MyBTService service) {
        this.service = service;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.debug( "get action:" + action);
        if (BluetoothDevice.ACTION_FOUND.equals(action) || BluetoothDevice.ACTION_NAME_CHANGED.equals(action)) {// 蓝牙原始广播
            BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            LogUtil.debug( "found device:" + btDevice.getName() + ":" + btDevice.getAddress());
            DeviceInfo device = new DeviceInfo();
            device.address = btDevice.getAddress();
            device.name = btDevice.getName();
            device.isBle = false;
            // getType() exists only from API 18, which isBleSupported also checks; without BLE
            // support isBle stays false.
            if (TpmsUtil.isBleSupported(service)) {
                device.isBle = btDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE;
            }
            device.bondState = btDevice.getBondState();
            // No duplicate check is made, so a device reported by both the found and the
            // name-changed broadcasts is added once for each.
            service.deviceList.add(device);
            if (service.bindMissing) {
                // The name match is exact and case-sensitive, and a device with a null name never
                // matches. Only BLE devices bind here, while the discovery-finished branch below
                // accepts any type.
                if (device.isBle && "TPMS".equals(device.name)) {
                    LogUtil.debug( "found ble 自动绑定ble");
                    // Cleared before stopScan so the discovery-finished branch, which also tests
                    // bindMissing, does not bind a second time.
                    service.bindMissing = false;
                    service.stopScan();
                    PreferenceUtil.saveStringToSharedPref(service, "bind_mac", device.address);/* 保存绑定设备Mac地址 */
                    PreferenceUtil.saveStringToSharedPref(service, "bind_name", device.name);		/* 保存绑定设备名称 */
                    PreferenceUtil.putBoolean(service, "bind_isble", device.isBle);				/* 保存绑定设备是否支持BLE */
                    Message msg = service.handler.obtainMessage(401);
                    // The resource text plus the device name form the format string, and
                    // reconnectCount is its only argument. MessageHandler shows what message 401
                    // carries as a short toast.
                    msg.obj = String.format(service.getString(R.string.bind_tpms_success) + device.name, service.reconnectCount);
                    service.handler.sendMessage(msg);		// 发送通知搜索成功
                    service.connect();	// 连接绑定的设备
                }
            }
        }
        // Starts a separate chain from the check above, so found and name-changed actions pass
        // through it without a match.
        if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            // The default of -1, used when the extra is absent, matches no state, so nothing
            // happens.
            int connectionState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);

            if (connectionState == BluetoothAdapter.STATE_DISCONNECTED) {
                // Any adapter connection drop disconnects the service, without checking which
                // device went down.
                service.disconnect();
            }
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            LogUtil.debug( "discover finish");
            if (service.bindMissing) {
                boolean found = false;
                // The first list entry named exactly TPMS wins, BLE or classic, and is saved under
                // the same three preference keys as above before connecting.
                for (DeviceInfo info : service.deviceList) {
                    if ("TPMS".equals(info.name)) {
                        PreferenceUtil.saveStringToSharedPref(service, "bind_mac", info.address);
                        PreferenceUtil.saveStringToSharedPref(service, "bind_name", info.name);
                        PreferenceUtil.putBoolean(service, "bind_isble", info.isBle);
                        Toast.makeText(service, service.getString(R.string.bind_tpms_found) + info.name, Toast.LENGTH_LONG).show();
                        found = true;
                        service.bindMissing = false;
                        service.stopScan();
                        service.connect();
                        break;
                    }
                }
                // The failure toast appears only while a binding was being looked for.
                if (!found) {
                    Toast.makeText(service, R.string.bind_tpms_fail, Toast.LENGTH_LONG).show();
                }
            }
        } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
            LogUtil.debug( "discover start");
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // A scan asked for while the adapter was off starts once it is on.
            if (service.scanPending && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                // Cleared first so later STATE_ON broadcasts do not start discovery again.
                service.scanPending = false;
                service.bluetoothAdapter.startDiscovery();
            }
        } 
        else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {//绑定状态监听广播
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Only the BONDING case acts, and it matches the name ignoring case, unlike the exact
            // TPMS checks above.
            switch (device.getBondState()) {
                case BluetoothDevice.BOND_BONDING:
                    Log.d("BlueToothTestActivity", "正在配对......");
                    if ("TPMS".equalsIgnoreCase(device.getName())) {
                        Toast.makeText(service, R.string.pair_key_tips, Toast.LENGTH_LONG).show();
                    }
                    break;
                case BluetoothDevice.BOND_BONDED:
                    Log.d("BlueToothTestActivity", "完成配对");
                    break;
                case BluetoothDevice.BOND_NONE:
                    Log.d("BlueToothTestActivity", "取消配对");
                default:
                    break;
            }
        } else if ("com.pelvivel.tpms.action_in_startscan".equals(action)) {
            // When the adapter is off, enable() is only requested. startDiscovery below is still
            // called at once, and the STATE_ON branch starts discovery again once the adapter is
            // up.
            if (!service.bluetoothAdapter.isEnabled()) {
                service.scanPending = true;
                service.bluetoothAdapter.enable();
            }
            service.bluetoothAdapter.startDiscovery();
        } else if ("com.pelvivel.tpms.action_in_stopscan".equals(action)) {
            // Clearing scanPending also drops a start still waiting for STATE_ON.
            service.scanPending = false;
            service.bluetoothAdapter.cancelDiscovery();
        } 
        else if ("com.pelvivel.tpms.connect".equals(action)) {
            LogUtil.debug("get connect broadcast");
            service.connect();
        }else if ("com.pelvivel.tpms.send_cmd".equals(action)) {
            LogUtil.debug("get send cmd broadcast");
            // The bytes from extra_data go to write unchanged.
            byte[] cmd = intent.getByteArrayExtra("extra_data");
            service.write(cmd);
        }else if ("com.pelvivel.tpms.alarm_sound".equals(action)) {
            LogUtil.debug("Config.ALARM_VOL_ON:"+Settings.alarmVolumeOn);
            // Any tire with a non-empty statusText starts the alarm. Missing tires are not skipped
            // here, unlike in MessageHandler's 202 tick. When the setting is on but no tire has a
            // status, a playing alarm is left running.
            if (Settings.alarmVolumeOn) {	// 开启状态栏提醒音
                boolean pop = false;
                for (int i = 0; i < TireRepository.tires.length; i++) {
                    TireData tireData = TireRepository.tires[i];
                    String status  = tireData.statusText;
                    if (status != null && status.length()>0){
                        pop = true;
                        break;
                    }
                }
                if (pop){
                    if (!service.alarmController.isAlarmPlaying()) {
                        service.alarmController.startAlarm();
                    }
                }
            } else {
                // With alarm sound turned off, an alarm already playing is stopped.
                if (service.alarmController.isAlarmPlaying()) {
                    service.alarmController.stopAlarm();
                }
            }
        }
    }
}
