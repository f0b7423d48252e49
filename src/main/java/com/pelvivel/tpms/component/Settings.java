/*
 * Process-wide static settings with no defaults of their own; TireRepository.loadSettings fills
 * them from preferences, and until then they hold Java's zero values.
 */
package com.pelvivel.tpms.component;

/** all settings read from settings file */
public class Settings {
	public static int pressureUnit;

	public static int temperatureUnit;

	public static boolean alarmVolumeOn;

	public static boolean keepScreenOn;

	public static double pressureUpper;

	public static double pressureLower;

	public static double temperatureUpper;

	/** read interval setting. */
	public static int readInterval;
}
