package com.pelvivel.tpms.component;

/**
 * 单位常量
 * 
 */
public class UnitConstants {
	/**
	 * 温度单位 摄氏度和华氏度
	 */
	public static final String[] temperatureUnits = { "°C", "°F" };

	/**
	 * 压力单位 0:Psi 1:Kpa 2:Bar
	 */
	public static final String[] pressureUnits = { "Psi", "Kpa", "Bar" };

	/**
	 * 数据包标记
	 */
	public static final byte[] flagBytes = { 0x00, 0x01, 0x10, 0x11 };

}
