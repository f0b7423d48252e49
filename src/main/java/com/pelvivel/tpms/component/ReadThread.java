/*
 * Runs an endless read loop for the classic socket. While service.keepAlive is true, it reads up
 * to 1024 bytes from service.inputStream, passes them to onDataReceived, and sleeps
 * Settings.readInterval ms when that is positive.
 */
package com.pelvivel.tpms.component;

import com.miri.android.comm.LogUtil;

import java.util.Arrays;

class ReadThread extends Thread {
	final MyBTService service;

	ReadThread(MyBTService service) {
		this.service = service;
	}

	@Override
	public void run() {
		byte[] buf = new byte[1024];
		int len;
		service.keepAlive = true;
		// 线程常驻，仅在 keepAlive 时循环读数据
		while (true) {
			if (service.keepAlive) {
				try {
					len = service.inputStream.read(buf);
					if (len > 0) {
						// The copy trims the buffer to the bytes just read, so leftovers from a
						// longer earlier read are not passed on; an end-of-stream result of -1
						// passes nothing.
						byte[] data = Arrays.copyOf(buf, len);
						LogUtil.debug("read data:" + TpmsUtil.bytesToHex(data));
						service.onDataReceived(data);
					}
				} catch (Exception e) {
					e.printStackTrace();
					service.disconnect();
				}
				if (Settings.readInterval > 0) {
					try {
						Thread.sleep(Settings.readInterval);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
