/*
 * Backs the scan list: DeviceInfo entries are kept in a LinkedHashSet in insertion order and
 * deduplicated by address. Each row shows the name, the address, a bracketed type tag and a radio
 * button checked for the selected address. add and clear change the set and refresh the list,
 * while get, getItem and getView index into an array copy of the set.
 */
package com.pelvivel.tpms.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelvivel.tpms.R;
import com.pelvivel.tpms.bean.DeviceInfo;

import java.util.LinkedHashSet;
import java.util.Set;

public class DeviceAdapter extends BaseAdapter {

	/**
	 * The set's order is the row order; DeviceInfo.equals decides membership, so two entries with
	 * one address are one row.
	 */
	private Set<DeviceInfo> deviceSet = new LinkedHashSet<DeviceInfo>();
	private LayoutInflater inflater;
	private Resources res;
	private Context ctx;
	private String selectAddress = null;

	public DeviceAdapter(Context ctx) {
		this.ctx = ctx;
		this.res = ctx.getResources();
		inflater = LayoutInflater.from(ctx);
	}

	public synchronized void add(DeviceInfo addDev) {
		if (addDev == null) {
			return;
		}

		// A BLE duplicate is removed and re-added so the newer object, with its current name and
		// bond state, replaces the stored one and moves to the end; add alone would keep the old
		// object.
		if (deviceSet.contains(addDev) && addDev.isBle) {
			deviceSet.remove(addDev);
			deviceSet.add(addDev);
		} else {
			deviceSet.add(addDev); // 重复的，不加入
		}
		notifyDataSetChanged();
	}

	public synchronized void clear() {
		deviceSet.clear();
		notifyDataSetChanged();
	}

	/**
	 * Builds a fresh array on every call, so lookup costs time proportional to the count; a
	 * position outside 0..getCount()-1 throws ArrayIndexOutOfBoundsException.
	 */
	public DeviceInfo get(int position) {
		return deviceSet.toArray(new DeviceInfo[deviceSet.size()])[position];
	}

	@Override
	public int getCount() {
		return deviceSet.size();
	}

	@Override
	public Object getItem(int position) {
		return deviceSet.toArray(new DeviceInfo[deviceSet.size()])[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public String getSelectDevice() {
		return this.selectAddress;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeviceHolder holder = null;

		final DeviceInfo device = deviceSet.toArray(new DeviceInfo[deviceSet.size()])[position];

		if (convertView == null) {
			holder = new DeviceHolder(this);

			convertView = inflater.inflate(R.layout.scan_dev_list_item, null);
			holder.selectedRadio = convertView.findViewById(R.id.RadioBtn);
			holder.nameView = convertView.findViewById(R.id.Name);
			holder.typeView = convertView.findViewById(R.id.Type);
			holder.addressView = convertView.findViewById(R.id.Address);

			convertView.setTag(holder);
		} else {
			holder = (DeviceHolder) convertView.getTag();
		}

		holder.nameView.setText(device.name);
		holder.addressView.setText(device.address);

		// A BLE device shows "[BLE]"; a classic device shows the earphone string when bonded,
		// otherwise the mobile-phone string, inside brackets.
		String type = "";
		if (device.isBle) {
			holder.nameView.setTextColor(Color.BLUE);
			type += "[" + "BLE";
		} else {
			holder.nameView.setTextColor(Color.BLACK);
			type += "[";
			if (device.bondState == BluetoothDevice.BOND_BONDED) {
				type += res.getString(R.string.type_earphone);
			} else {
				type += res.getString(R.string.type_mobilephone);
			}
		}
		type += "]";
		holder.typeView.setText(type);

		// A null selectAddress matches no row, so no radio is checked until setSelectDevice is
		// called.
		holder.selectedRadio.setChecked(device.address.equals(selectAddress));
		return convertView;
	}

	/**
	 * notifyDataSetChanged redraws every row, so only the row with the new address stays checked.
	 */
	public void setSelectDevice(String selectDevice) {
		Log.d("tag", "set device:" + selectDevice);
		this.selectAddress = selectDevice;
		notifyDataSetChanged();
	}
}
