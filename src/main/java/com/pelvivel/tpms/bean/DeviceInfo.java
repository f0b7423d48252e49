/*
 * Serializable Bluetooth device record whose identity is its address alone: equals and hashCode
 * ignore name, bond state and the BLE flag, so collections treat entries with one address as the
 * same device.
 */
package com.pelvivel.tpms.bean;

import java.io.Serializable;

/**
 * 蓝牙设备信息，以地址区分设备
 * 
 */
public class DeviceInfo implements Serializable {

	public String name;
	public String address;
	/** bond state, compared with BluetoothDevice.BOND_BONDED */
	public int bondState;
	/** is bt 3.0 or 4.0 */
	public boolean isBle;

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DeviceInfo other = (DeviceInfo) obj;
		// Two entries with null addresses are equal.
		if (address == null) {
			if (other.address != null)
				return false;
		} else if (!address.equals(other.address))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((address == null) ? 0 : address.hashCode());
		return result;
	}

}
