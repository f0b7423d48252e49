/*
 * Runs the service's work by message code on the handler's thread. Codes 201 and 202 drive a
 * one-second status tick that turns tire statuses into a notification and starts or stops the
 * alarm. Code 301 carries user requests in arg1, 401 shows its String obj as a toast, 402 only
 * logs, and 601 makes one reconnect attempt. Fields such as bindMissing, reconnectEnabled and
 * reconnectCount are shared with BluetoothReceiver and the service.
 */
package com.pelvivel.tpms.component;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pelvivel.tpms.R;
import com.pelvivel.tpms.bean.TireData;
import com.miri.android.comm.LogUtil;

class MessageHandler extends Handler {
    final MyBTService service;

    MessageHandler(MyBTService service) {
        this.service = service;
    }

    @Override
    public void dispatchMessage (Message msg) {
        switch (msg.what) {
            case 201: {
                // 201 only schedules a 202 after 100 ms.
                sendEmptyMessageDelayed(202, 100);
                break;
            }
            case 202: {
                // Each tick removes every pending 201 and 202 and queues one 202 a second later,
                // so only one loop runs. For example, three 201s within 100 ms queue three 202s,
                // and the first to run removes the other two.
                removeMessages(201);
                removeMessages(202);
                sendEmptyMessageDelayed(202, 1000);
                // The tick keeps rescheduling while the state is not 2, but builds nothing then.
                if (service.state == 2) {
                    StringBuilder alarmBuilder = new StringBuilder();
                    boolean isAlarm = false;
                    for (int i = 0; i < TireRepository.tires.length; i++) {
                        TireData tireData = TireRepository.tires[i];
                        String status  = null;
                        // Missing tires count as having no status.
                        if (!tireData.isMissing()){
                            status = tireData.statusText;
                        }
                        if (status != null && status.length()>0){
                            // The tires array must hold a label for each position in
                            // TireRepository.tires, indexed by i.
                            String[] tires = service.getResources().getStringArray(R.array.tires);
                            alarmBuilder.append(tires[i]);
                            alarmBuilder.append(":");
                            alarmBuilder.append(status);
                            alarmBuilder.append(";");
                            isAlarm = true;
                        }
                    }
                    if (alarmBuilder.length() > 0){
                        if (isAlarm && Settings.alarmVolumeOn && !service.alarmController.isAlarmPlaying()) {	// 开启状态栏提醒音后播放报警声
                            service.alarmController.startAlarm();
                        }
                    }else{
                        // With no alert text, the notification gets the normal content and the
                        // alarm is stopped.
                        alarmBuilder.append(service.getString(R.string.notification_content_normal));
                        if (service.alarmController.isAlarmPlaying()) {
                            service.alarmController.stopAlarm();
                        }
                    }
                    // The notification id is R.drawable.ic3wheels, so each notify replaces the
                    // previous one. It is skipped when the text equals service.statusText or the
                    // service is stopped.
                    if (!alarmBuilder.toString().equals(service.statusText) && !service.stopped) {
                        service.notificationManager.notify(R.drawable.ic3wheels, service.buildNotification(alarmBuilder.toString(),isAlarm));
                    }
                }
                break;
            }
            case 301:
                int request = msg.arg1;
                LogUtil.debug( "msg 301 flag="+request);
                // arg1 picks the request, and values other than 1 to 4 do nothing.
                switch (request) {
                    case 1:	/* 连接已绑定的设备 */ {
                        if (!service.bluetoothAdapter.isEnabled()){
                            service.bluetoothAdapter.enable();
                        }
                        service.reconnectEnabled = true;
                        service.reconnectCount = 0;
                        service.connect();
                        break;
                    }
                    case 2: {
                        // Scans without auto-binding.
                        service.bindMissing = false;
                        service.startScan();
                        break;
                    }
                    case 3: {
                        // reconnectEnabled is cleared before disconnect so a later 601 does not
                        // reconnect.
                        service.reconnectEnabled = false;
                        service.disconnect();
                        break;
                    }
                    case 4: {
                        service.stopScan();
                        break;
                    }
                }
                break;
            case 402:
                LogUtil.debug( "show pairCodeTips");
                break;
            case 401: {
                Toast.makeText(service, (String) msg.obj, Toast.LENGTH_SHORT).show();
                break;
            }
            case 601: {
                removeMessages(601);
                // Pending 601s were just removed, so only this attempt runs. The count rises
                // before the toast, so the first attempt shows 1; at 19 the toast shows 20 and
                // connects, and the next 601 does nothing.
                if (service.reconnectEnabled && service.reconnectCount < 20) {
                    String tips = service.getString(R.string.reconnect_tips);
                    String msg2 = String.format(tips, ++service.reconnectCount);
                    Toast.makeText(service, msg2, Toast.LENGTH_SHORT).show();
                    LogUtil.debug( "reConnect "+service.reconnectCount);
                    service.connect();
                }
                break;
            }
        }
    }
}
