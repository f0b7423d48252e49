/*
 * Voltage reading with the time it was taken; a null voltage means none has arrived yet.
 */
package com.pelvivel.tpms.bean;

/** key measurement data. */
public class PressureReading {
	public Float voltage; // Volt
	public long timestamp;

	public boolean isEmpty() {
		return (voltage == null);
	}
}
