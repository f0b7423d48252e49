/*
 * Mutable per-tire reading filled in place by the service's parser; a fresh instance has null
 * pressure and temperature, so isMissing is true until the first tire packet.
 */
package com.pelvivel.tpms.bean;

/** A set of the measurement results of a tire. */
public class TireData {
	public Integer pressure;
	public Integer temperature;
	public boolean lowBattery;
	public boolean highPressureAlarm;
	public boolean highTempAlarm;
	public long updateTime;
	/** user localized description of the alarm */
	public String statusText;

	/** @return true if some data is missing. */
	public boolean isMissing() {
		return (pressure == null || temperature == null);
	}
}
