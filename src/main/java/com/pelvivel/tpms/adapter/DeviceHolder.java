/*
 * Caches one list row's child views; DeviceAdapter.getView stores it as the row's tag so recycled
 * rows skip the view lookups.
 */
package com.pelvivel.tpms.adapter;

import android.widget.RadioButton;
import android.widget.TextView;

class DeviceHolder {
	final DeviceAdapter adapter;
	TextView nameView;
	TextView addressView;
	TextView typeView;
	RadioButton selectedRadio;

	DeviceHolder(DeviceAdapter adapter) {
		this.adapter = adapter;
	}
}
