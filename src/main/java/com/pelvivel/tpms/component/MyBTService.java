/*
 * Foreground service that owns one Bluetooth link to a tire-pressure receiver, over a classic
 * serial socket or a BLE GATT connection. connect reads the bound address from preferences and
 * starts ConnectThread or a GATT connection. Received bytes go to onDataReceived, which frames and
 * checks packets and hands each to parseCommand; parseCommand writes TireRepository and broadcasts
 * result actions. setState publishes the connection state by broadcast and notification, and
 * disconnect releases everything and, when reconnectEnabled, queues retry messages on the handler.
 */
package com.pelvivel.tpms.component;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.pelvivel.tpms.MainActivity;
import com.pelvivel.tpms.R;
import com.pelvivel.tpms.bean.DeviceInfo;
import com.pelvivel.tpms.bean.TireData;
import com.miri.android.comm.LogUtil;
import com.miri.android.comm.PreferenceUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class MyBTService extends Service {

	/**
	 * Created in onCreate; disconnect stops its alarm first and onDestroy mutes it.
	 */
	AlarmController alarmController;

	/** 连接线程，当尝试连接设备时的线程 */
	private ConnectThread connectThread;

	/** {@link BluetoothAdapter} for this process. */
	BluetoothAdapter bluetoothAdapter;
	/** The Bluetooth device to which we are currently connected. */
	private DeviceInfo connectingDevice;

	/** classic socket */
	BluetoothSocket socket;
	/** classic stream */
	InputStream inputStream;

	/** ble device */
	BluetoothGatt gatt;
	/**
	 * Set with gatt on the BLE path; write needs both non-null, and disconnect clears both.
	 */
	BluetoothGattCharacteristic characteristic;
	
	OutputStream outputStream;

	/**
	 * Standard Serial Port Profile identifier for classic RFCOMM connections.
	 */
	static final UUID sppUuid =
			UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	static final UUID bleServiceUuid =
			UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	
	static final UUID bleCharUuid =
			UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

	NotificationManager notificationManager;

	/**
	 * setState indexes R.array.state_strings with this value, so any new state needs a matching
	 * string; write sends only in state 2.
	 */
	int state = 0; // connect state: 0 none, 1 connecting, 2 connected
	/**
	 * Set by connect when no usable bound address is stored and it scans instead.
	 */
	boolean bindMissing = false;
	/** A scan asked for while the adapter was off; BluetoothReceiver starts it once the adapter is on. */
	boolean scanPending = false;
	
	/**
	 * Read by disconnect to decide on a reconnect; startScan, connect and onDestroy clear it
	 * before disconnecting, so a deliberate stop never triggers one.
	 */
	boolean reconnectEnabled = false;
	/**
	 * Set first in onDestroy so the setState(0) inside the final disconnect does not post a
	 * notification that onDestroy then cancels.
	 */
	boolean stopped = false;

	/** 用于控制流的接收 */
	boolean keepAlive = true;
	boolean connectedOnce = false;
	/**
	 * Reset to 0 whenever state reaches 2; disconnect stops queuing reconnects once it reaches 20.
	 */
	int reconnectCount = 0;

	/** description of app state dispayed at phone. */
	String statusText = null;

	/**
	 * Holds bytes not yet consumed by a complete packet; only onDataReceived touches it, under the
	 * service lock.
	 */
	private ByteArrayOutputStream receiveBuffer = new ByteArrayOutputStream();

	List<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();

	/**
	 * Messages sent from this class: 202 from onCreate, 301 from onStartCommand with arg1 set, 401
	 * carrying status text, and 601 posted 5 s later in the reconnect branch; MessageHandler
	 * decides what each does.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new MessageHandler(this);

	Thread readerThread = new ReadThread(this);

	/** 监听系统广播 */
	private BroadcastReceiver stateReceiver = new BluetoothReceiver(this);

	/**
	 * Synchronized on the service, so a write never overlaps onDataReceived; the result is the
	 * byte count on success and -1 otherwise.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	synchronized int write(byte[] data) {
		if (2 != state) {
			LogUtil.debug("write nothing because state is no connected");
			return -1;
		}

		if (null != connectingDevice && connectingDevice.isBle) {
			if (null != gatt && null != characteristic) {
				// Both calls must succeed; writeCharacteristic only starts an asynchronous write,
				// so returning data.length means the write was queued, not acknowledged.
				boolean ret = characteristic.setValue(data);
				boolean ret2 = gatt.writeCharacteristic(characteristic);
				LogUtil.debug("write characteristic success? " + ret+","+ret2);
				if (ret && ret2) {
					return data.length;
				}
			}
		} else if (null != outputStream) {
			try {
				outputStream.write(data);
				LogUtil.debug("write success:" + TpmsUtil.bytesToHex(data));
				return data.length;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		LogUtil.debug("write fail:" + TpmsUtil.bytesToHex(data));
		return -1;
	}

	/**
	 * 创建通知
	 */
	Notification buildNotification(String text, boolean isWarning) {
		// Every notification built here also updates statusText, so the last notification text is
		// the current status.
		statusText = text;

		RemoteViews remoteViews = new RemoteViews(getPackageName(),
				R.layout.main);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(MyBTService.this, 0,
				new Intent(MyBTService.this, MainActivity.class), 0);
		remoteViews.setOnClickPendingIntent(R.id.icon, pendingIntent);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		// An ongoing notification cannot be swiped away by the user.
		builder.setOngoing(true);
		builder.setTicker(getString(R.string.app_name) + getString(R.string.app_service));
		builder.setContentTitle(getString(R.string.app_name) + getString(R.string.app_service));
		builder.setContentText(text);

		builder.setSmallIcon(R.drawable.ic3wheels);
		builder.setLargeIcon(null);
		builder.setDefaults(Notification.DEFAULT_SOUND);
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(false);
		if (isWarning) {
			// Pattern in milliseconds: no delay, vibrate 500, pause 200, vibrate 300.
			builder.setVibrate(new long[] { 0, 500, 200, 300 });
		}

		// this intent is used when user selects the notification in status bar.
		Intent finalIntent = new Intent(this, MainActivity.class);
		// Opening the notification builds a back stack from MainActivity's declared parent, so
		// Back returns to that parent.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addParentStack(MainActivity.class);
		stackBuilder.addNextIntent(finalIntent);
		PendingIntent intent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(intent);

		Notification notification = builder.build();

		// 动态修改通知栏消息的颜色
		// 查看R文件，有一个R.id.text，它的值就是下面反射所得的。（必须保证R.id.text存在）
		if (notification.contentView != null) {
			// Any reflection failure is caught and the notification keeps its default text colour;
			// otherwise red marks a warning and green a normal state.
			int id = 0;
			try {
				Class<?> r = Class.forName("com.android.internal.R$id");
				Field field = r.getField("text");
				field.setAccessible(true);
				id = field.getInt(null);
				if (isWarning) {
					notification.contentView.setTextColor(id, Color.RED);
				} else {
					notification.contentView.setTextColor(id, Color.GREEN);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return notification;
	}

	/** 设置连接状态 */
	void setState(int newState) {
		// Calls with an unchanged state do nothing, so listeners and the notification see each
		// change once.
		if (state != newState) {
			state = newState;
			if (state == 2) {
				reconnectCount = 0;
			}

			Intent i = new Intent("com.pelvivel.tpms.state_change");
			i.putExtra("extra_data", state);
			sendBroadcast(i);

			String[] states = getResources().getStringArray(R.array.state_strings);
			String s = getString(R.string.auto_connect) + ":" + states[state];
			// Every state other than connected is shown as a warning, with vibration and red text.
			Notification n = buildNotification(s, newState != 2);

			if (!stopped) {
				notificationManager.notify(R.drawable.ic3wheels, n);
			}
		}
	}

	/**
	 * 发送广播
	 */
	private void broadcastData(String action, byte[] data) {
		Intent i = new Intent(action);
		i.putExtra("extra_data", data);
		sendBroadcast(i);
	}

	/** 正常接收到的完整数据 */
	synchronized void onDataReceived(byte[] data) {
		try {
			// New bytes are appended to whatever partial data earlier calls left behind.
			receiveBuffer.write(data);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		byte[] allData = receiveBuffer.toByteArray();
		LogUtil.debug("all data:" + TpmsUtil.bytesToHex(allData));

		// 区分包头包尾
		if (allData.length <= 3) {
			// Fewer than four bytes cannot hold a header, a length byte and a command value.
			return;
		}

		// 当前命令结尾下标
		int curCmdEnd = -1;
		// Packet layout: 0x55 0xAA, then a byte giving the whole packet length including the
		// header, which parseCommand also reads as the command type. Example: 55 AA 08 00 40 4B 00
		// CS is one 8-byte packet found at i = 0, checked and parsed as tire position 0.
		for (int i = 0; i < allData.length - 1; i++) {
			if (allData[i] != (byte) 0x55) {
				continue;
			}

			if (allData[i + 1] != (byte) 0xAA) {
				continue;
			}

			// The loop bound only guarantees the 0xAA byte; the length byte may still be missing.
			if (i + 2 >= allData.length) {
				continue;
			}

			byte cmdLen = allData[i + 2];

			// A negative length byte (0x80 and above) is rejected, and a packet running past the
			// buffered bytes is skipped in this pass.
			if (cmdLen < 0 || i + cmdLen > allData.length) {
				continue;
			}

			byte[] cmd = Arrays.copyOfRange(allData, i, i + cmdLen);

			LogUtil.debug("取出:" + TpmsUtil.bytesToHex(cmd));

			// Lengths up to 2 and length 0x07 are accepted without a checksum; parseCommand
			// ignores anything shorter than 4 bytes.
			if (cmd.length <= 2 || cmd[2] == 0x07) {
				// 没有校验
				curCmdEnd = i + cmdLen;
			} else {
				// Otherwise the last byte must equal the XOR from TpmsUtil.xorRange, or the match
				// is treated as noise.
				byte checkValue = TpmsUtil.xorRange(cmd, 0, cmd.length - 2);// 不算校验位
				if (checkValue != cmd[cmd.length - 1]) {
					// 校验位不正确，继续
					LogUtil.warn("cmd校验位不正确:" + Arrays.toString(cmd) + ",校验位:" + checkValue);
					continue;
				} else {
					// 校验正确
					curCmdEnd = i + cmdLen;
				}
			}

			// Scanning resumes at i + 1, and curCmdEnd ends at the end of the last accepted
			// packet.
			parseCommand(cmd);

		}

		// After an accepted packet, bytes up to its end are dropped and only the tail stays
		// buffered; with none accepted, the whole buffer waits for the next call.
		if (curCmdEnd > 0) {
			receiveBuffer.reset();
			if (curCmdEnd < allData.length) {
				try {
					receiveBuffer.write(Arrays.copyOfRange(allData, curCmdEnd, allData.length));
				} catch (Exception e) {
					LogUtil.error("lastIndex:" + curCmdEnd);
					LogUtil.error("lenght-1=" + (allData.length - 1));
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 根据收到的不同的命令进行解析
	 */
	private void parseCommand(byte[] cmd) {

		LogUtil.debug("parse cmd:" + TpmsUtil.bytesToHex(cmd));
		if (cmd.length < 4) {
			return;
		}

		byte cmdType = cmd[2];// 命令类型
		byte cmdValue = cmd[3];// 命令值
		switch (cmdType) { // 数据类型（第三位）

		// 读电池电压
		case (byte) 0x0A:
			// Voltage replies are broadcast only for value 0x20 with a fifth byte of 0x01.
			if (cmd[3] == (byte) 0x20 && cmd.length > 4) {
				byte cmdFlag = cmd[4];
				if (cmdFlag == (byte) 0x01) {
					broadcastData("com.pelvivel.tpms.ACTION_RESP_QUERY_TIRE_VOLTAGE", cmd);
				}
			}
			break;

		// 命令型 读发射器ID
		case (byte) 0x07:
			// The whole packet goes out under extra_data, so receivers decode the payload
			// themselves.
			broadcastData("com.pelvivel.tpms.ACTION_RESP_QUERY_TIREID", cmd);
			break;

		// 交换数据型
		case (byte) 0x06:
			switch (cmdValue) {
			case (byte) 0x30:
				broadcastData("com.pelvivel.tpms.ACTION_RESP_ID_SWITCH", cmd);
				break;

			// 学习ID
			case (byte) 0x18:
				broadcastData("com.pelvivel.tpms.ACTION_RESP_ID_LEARN", cmd);
				break;

			case (byte) 0x10:
				broadcastData("com.pelvivel.tpms.ACTION_RESP_ID_LEARN", cmd);
				break;

			default:
				break;
			}
			break;

		case (byte) 0x08:// 轮值数据型
			// 轮值数据
			int tirePos = -1;
			// Command values 0x00, 0x01, 0x10 and 0x11 select tire indexes 0 to 3; 0xBB carries
			// battery voltage instead.
			switch (cmdValue) {
			case 0x00: {
				tirePos = 0;
				break;
			}
			case 0x01: {
				tirePos = 1;
				break;
			}
			case 0x10: {
				tirePos = 2;
				break;
			}
			case 0x11: {
				tirePos = 3;
				break;
			}
			case (byte) 0xBB: {
				// 电池电压
				if (cmd.length < 6) {
					break;
				}
				// Big-endian 16-bit value in tenths of a volt: bytes 0x00 0x7D give 125, stored as
				// 12.5.
				int vol = (cmd[4] & 0xFF) * 256 + (cmd[5] & 0xFF);
				TireRepository.voltageReading.voltage = vol / 10.0f;
				TireRepository.voltageReading.timestamp = System.currentTimeMillis();
				break;
			}
			default:
				break;
			}
			// Tire fields need bytes 4 to 6; the TireData in TireRepository is updated in place.
			if (tirePos > -1 && tirePos < TireRepository.tires.length && cmd.length > 6) {
				String b = TpmsUtil.toBinaryByte(cmd[6]);

				TireData data = TireRepository.tires[tirePos];
				// Scaled by 3.44 and truncated: 0x40 (64) gives 220.16, stored as 220.
				data.pressure = (int) (3.44 * (cmd[4] & 0xFF));
				// Offset of 50: 0x4B (75) gives 25.
				data.temperature = (cmd[5] & 0xFF) - 50;
				// Alarm flags are characters 2, 3 and 4 of the bit string TpmsUtil.toBinaryByte
				// makes from byte 6.
				data.highTempAlarm = b.charAt(2) == '1';
				data.highPressureAlarm = b.charAt(3) == '1';
				data.lowBattery = b.charAt(4) == '1';
				data.updateTime = System.currentTimeMillis();
				data.statusText = TpmsUtil.describeAlarms(this, data);
			}

			// Sent after every 0x08 packet, including voltage and unrecognised positions, with no
			// payload because the values are already in TireRepository.
			broadcastData("com.pelvivel.tpms.ACTION_RESP_TIRE_DATA", null);
			break;
		default:
			break;
		}

	}

	/**
	 * 开始扫描
	 */
	final void startScan() {
		// Clearing reconnectEnabled before disconnect keeps the teardown from queuing a reconnect;
		// stopScan runs before the adapter check because it resets scanPending.
		reconnectEnabled = false;
		disconnect();
		stopScan();

		if (!bluetoothAdapter.isEnabled()) {
			// enable() is asynchronous: discovery fails until the adapter reports STATE_ON.
			scanPending = true;
			bluetoothAdapter.enable();
		}

		bluetoothAdapter.startDiscovery();
	}

	/** 停止扫描 */
	final void stopScan() {
		scanPending = false;
		if (bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
		}
	}

	/** 连接已绑定的设备，没有绑定设备时开始扫描 */
	final void connect() {
		stopScan();

		String bindMac = PreferenceUtil.getString(this, "bind_mac");
		// A missing or short stored address makes connect fall back to scanning, with a toast and
		// bindMissing set.
		if (bindMac == null || bindMac.length() < 12) {
			Toast.makeText(this, R.string.err_no_bind_device, Toast.LENGTH_LONG).show();
			bindMissing = true;
			startScan();
			return;
		} else {
			bindMissing = false;
		}

		DeviceInfo device = new DeviceInfo();
		device.address = bindMac;
		device.isBle = PreferenceUtil.getBoolean(this, "bind_isble", false);

		// When already connecting or connected to the same address, the current state is
		// re-broadcast and nothing else changes; a different device is disconnected first, with
		// reconnect disabled.
		if (state != 0) {
			if (connectingDevice != null && connectingDevice.address.equals(device.address)) {
				LogUtil.debug("device is already connect");
				Intent intent = new Intent("com.pelvivel.tpms.state_change");
				intent.putExtra("extra_data", state);
				sendBroadcast(intent);
				return;
			}

			// Stop connecting device
			reconnectEnabled = false;
			disconnect();
		}
		connectingDevice = device;

		BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(device.address);
		LogUtil.debug("connect to " + remoteDevice.getAddress());

		// A device bound as BLE still uses the classic path when this phone lacks BLE support.
		if (device.isBle && TpmsUtil.isBleSupported(this)) {
			connectBle(remoteDevice);
		} else {
			connectClassic(remoteDevice);
		}

	}

	/** 断开连接 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	final void disconnect() {
		LogUtil.debug("disConnectDevice");

		// stop alarm first
		alarmController.stopAlarm();
		// The alarm stops even when idle, but teardown and the reconnect logic run only if a
		// connection was in progress or up.
		if (state == 0) {
			return;
		}

		// Each stream and the socket is closed with IOExceptions only logged, then nulled so a
		// second disconnect skips it.
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			inputStream = null;
		}

		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			outputStream = null;
		}

		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = null;
		}

		keepAlive = false;
		if (connectThread != null) {
			connectThread.closeSocket();
			connectThread = null;
		}

		if (gatt != null && TpmsUtil.isBleSupported(this)) {
			gatt.close();
			gatt.disconnect();
			gatt = null;
			characteristic = null;
		}

		connectingDevice = null;
		setState(0);

		// 清空数据，刷新界面
		TireRepository.reset();
		// Tire data is reset and a tire-data broadcast sent so views stop showing old readings.
		broadcastData("com.pelvivel.tpms.ACTION_RESP_TIRE_DATA", null);

		// Message 401 carries the attempt text and 601 follows after 5000 ms; from 20 attempts on,
		// only the over-count text is sent. reconnectCount is not changed here.
		if (reconnectEnabled) {
			if (reconnectCount < 20) {
				Message msg = handler.obtainMessage(401);
				msg.obj = String.format(getString(R.string.reconnect_next_round), reconnectCount);
				handler.sendMessage(msg);
				handler.sendEmptyMessageDelayed(601, 5000);
			} else {
				LogUtil.info(" no more reConnect ");
				Message msg = handler.obtainMessage(401);
				msg.obj = String.format(getString(R.string.reconnect_overCount), reconnectCount);
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 连接经典蓝牙设备
	 */
	protected void connectClassic(BluetoothDevice device) {
		LogUtil.debug("connectBTDevice");

		// ConnectThread does the connect off this thread; state becomes 1 as soon as it starts.
		connectThread = new ConnectThread(this, device);
		connectThread.start();
		setState(1);
	}

	/**
	 * 连接蓝牙4.0设备
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	protected void connectBle(BluetoothDevice device) {
		LogUtil.debug("connectBleDevice");
		if (TpmsUtil.isBleSupported(this)) {
			// With autoConnect false this is a direct connection; GattCallback receives the
			// results.
			gatt = device.connectGatt(this, false, new GattCallback(this));
			LogUtil.debug("mBluetoothGatt=" + gatt);
			setState(1);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.debug("onBind");
		// Returning null means clients cannot bind; the service is driven by start intents and
		// broadcasts.
		return null;
	}

	@Override
	public void onCreate() {
		LogUtil.debug("onCreate");
		super.onCreate();

		alarmController = new AlarmController(this);

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = buildNotification(
				getString(R.string.app_name) + getString(R.string.app_service), false);
		// Uses the same id as setState's notifications, so state updates replace this one.
		startForeground(R.drawable.ic3wheels, notification);
		handler.sendEmptyMessage(202);

		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction("com.pelvivel.tpms.action_in_startscan");
		filter.addAction("com.pelvivel.tpms.action_in_stopscan");
		filter.addAction("com.pelvivel.tpms.connect");
		filter.addAction("com.pelvivel.tpms.send_cmd");
		filter.addAction("com.pelvivel.tpms.alarm_sound");
		registerReceiver(stateReceiver, filter);

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	@Override
	public void onDestroy() {
		LogUtil.debug("onDestroy MyBTService");

		stopped = true;

		keepAlive = false;
		unregisterReceiver(stateReceiver);

		// Pending 201 and 202 messages are dropped, and with reconnectEnabled cleared, disconnect
		// queues no 401 or 601.
		handler.removeMessages(201);
		handler.removeMessages(202);

		reconnectEnabled = false;

		disconnect();
		notificationManager.cancel(R.drawable.ic3wheels);
		alarmController.mute();

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.debug("onStartCommand");
		super.onStartCommand(intent, Service.START_REDELIVER_INTENT, startId);

		// A null intent, as on a system restart, gives key 1; an intent without extra_flag gives
		// -1.
		int key = 1;
		if (intent != null) {
			key = intent.getIntExtra("extra_flag", -1);
		}

		Message msg = new Message();
		msg.what = 301;
		msg.arg1 = key;
		handler.sendMessage(msg);

		// If the process is killed, the system restarts the service and redelivers the last
		// intent.
		return START_REDELIVER_INTENT;
	}

	private Runnable timeoutTask = new PairTipRunnable(this);

}
