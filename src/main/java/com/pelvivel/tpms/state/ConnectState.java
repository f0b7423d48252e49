/*
 * Connection and data events; Notify parcels them by ordinal, so their declaration order must stay
 * stable.
 */
package com.pelvivel.tpms.state;

public enum ConnectState {

	ConnectSuccess(),
	Connecting(),
	ConnectFail(),
	ConnectLost(),

	DataWrite(),
	DataRead(),

	BonedDeviceFound();

}
