/*
 * Provides static helpers for the Bluetooth component: XOR over a byte range, binary and hex text
 * for logging, pressure, temperature and voltage formatting by unit index into UnitConstants, and
 * one tire's alarm text built from its flags and the Settings limits. The DecimalFormat instances
 * are shared by all callers. isBleSupported gates the API 18 calls made in BluetoothReceiver.
 */
package com.pelvivel.tpms.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.pelvivel.tpms.R;
import com.pelvivel.tpms.bean.TireData;

import java.text.DecimalFormat;

public class TpmsUtil {
    /**
     * The formats round half-even using the default locale's symbols; wholeFormat and
     * integerFormat share the same pattern.
     */
    static DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");
    static DecimalFormat oneDecimalFormat = new DecimalFormat("0.0");
    static DecimalFormat wholeFormat = new DecimalFormat("0");
    static DecimalFormat integerFormat = new DecimalFormat("0");

    /**
     * 异或区间字节
     */
    public static byte xorRange(byte[] data, int startIndex, int endIndex) {
        // XORs startIndex through endIndex, both inclusive; for example, 0x0F and 0x03 give 0x0C.
        // A start above the end gives 0, and out-of-range indexes throw.
        byte result = 0;
        for (int i = startIndex; i <= endIndex; i++) {
            result ^= data[i];
        }
        return result;
    }

    /**
     * byte转换为8位二进制字符串<br>
     * 不足8位补0,超过8位取后8位
     */
    public static String toBinaryByte(byte data) {
        String flagStr = "00000000";
        // toBinaryString sign-extends, so a negative byte gives 32 digits and the last 8 are kept:
        // (byte) -1 gives 11111111. A value of 5 gives 101 and is padded to 00000101.
        String byteStr = Integer.toBinaryString(data);
        if (byteStr.length() > 8) {
            byteStr = byteStr.substring(byteStr.length() - 8);
        } else if (byteStr.length() < 8) {
            byteStr = flagStr.substring(byteStr.length()) + byteStr;
        }
        return byteStr;
    }

    /**
     * Kpa(1)->Kpa(1)<br/>
     * Kpa(1)->Bar(2)<br/>
     * Kpa(1)->Psi(0)<br/>
     */
    public static String formatPressureValue(double value, int unit) {
        // Unit 0 multiplies by 0.145 and unit 2 by 0.01, both shown to two decimals, while unit 1
        // is the value rounded to a whole number. For 220, unit 0 gives 31.90, unit 1 gives 220
        // and unit 2 gives 2.20; any other unit gives 0.00.
        double cur = 0;
        switch (unit) {
            case 0:
                cur = value * 0.145;
                break;
            case 1:
                return wholeFormat.format(value);
            case 2:
                cur = value * 0.01;
                break;
        }
        return twoDecimalFormat.format(cur);
    }

    public static String formatVoltage(float voltage) {
        // For example, 3.2f gives 3.2V.
        return oneDecimalFormat.format(voltage) + "V";
    }

    public static String getStateString(Context context, int i) {
        String[] states = context.getResources().getStringArray(R.array.state_strings);
        // An index past the end of state_strings returns null instead of throwing; a negative index
        // still throws.
        if (i >= states.length) {
            return null;
        } else {
            return states[i];
        }
    }

    public static String describeAlarms(Context context, TireData data) {
        // Returns null for a missing tire or when no condition holds; otherwise it returns the
        // matched alarm texts joined by "、".
        String statusStr = null;
        if (!data.isMissing()) {
            StringBuilder alarmBuilder = new StringBuilder();
            if (data.lowBattery) {
                alarmBuilder.append(context.getString(R.string.alarm_low_voltage));
                alarmBuilder.append("、");
            }
            if (data.highTempAlarm) {
                alarmBuilder.append(context.getString(R.string.alarm_high_temperature));
                alarmBuilder.append("、");
            }
            if (data.highPressureAlarm) {
                alarmBuilder.append(context.getString(R.string.alarm_high_pressure));
                alarmBuilder.append("、");
            }
            // The limits are inclusive: pressure equal to Settings.pressureUpper already alarms,
            // as does pressure equal to pressureLower or temperature equal to temperatureUpper.
            if (data.pressure >= Settings.pressureUpper) {
                alarmBuilder.append(context.getString(R.string.alarm_exceed_pressure1));
                alarmBuilder.append("、");
            }
            if (data.pressure <= Settings.pressureLower) {
                alarmBuilder.append(context.getString(R.string.alarm_below_pressure1));
                alarmBuilder.append("、");
            }
            if (data.temperature >= Settings.temperatureUpper) {
                alarmBuilder.append(context.getString(R.string.alarm_exceed_temperature));
                alarmBuilder.append("、");
            }
            if (alarmBuilder.length() > 0) {
                // Drops the trailing "、", which is a single char; low battery plus low pressure
                // give the two texts with one separator between them.
                alarmBuilder.deleteCharAt(alarmBuilder.length() - 1);
                statusStr = alarmBuilder.toString();
            }
        }
        return statusStr;
    }

    @SuppressLint("DefaultLocale")
    public static String bytesToHex(byte[] bytes) {
        // Each byte becomes two upper-case hex digits and a space, and the trailing space is kept:
        // {0x05, (byte) 0xAB} gives "05 AB ". Null or empty input returns null, not "".
        StringBuilder r = new StringBuilder("");
        if (bytes != null && bytes.length > 0) {
            for (int i = 0; i < bytes.length; i++) {
                String s = Integer.toHexString(bytes[i] & 0xFF);
                if (s.length() < 2) {
                    r.append(0);
                }
                r.append(s);
                r.append(" ");
            }
            return r.toString().toUpperCase();
        } else {
            return null;
        }
    }

    public static boolean isBleSupported(Context context) {
        // Requires both the BLE system feature and API 18 or later.
        return context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * 根据选择的单位返回格式化后的压力度数值
     *
     * @param unitSelect 0 Psi 1 Kpa 2 Bar
     */
    public static String formatPressureWithUnit(double value, int unitSelect) {
        double cur = 0;
        // Uses the same scaling as formatPressureValue and appends a unit name from pressureUnits.
        // A unitSelect outside 0 to 2 throws when indexing that array.
        switch (unitSelect) {
            case 0:
                cur = value * 0.145;
                break;
            case 1:
                return wholeFormat.format(value) + UnitConstants.pressureUnits[unitSelect];
            case 2:
                cur = value * 0.01;
                break;
        }
        return twoDecimalFormat.format(cur) + UnitConstants.pressureUnits[unitSelect];
    }

    /**
     * 根据选择的单位返回格式化后的温度数值
     *
     * @param unitSelect 0 摄氏度和1 华氏度
     */
    public static String formatTemperatureWithUnit(double value, int unitSelect) {
        double cur = 0;
        // The cast truncates toward zero first, and the Fahrenheit step uses int arithmetic. 25.7
        // becomes 25, 25*9/5 = 45, and adding 32 gives 77°F; 21 gives 189/5 = 37, so 69°F. A
        // unitSelect outside 0 to 1 throws at temperatureUnits.
        switch (unitSelect) {
            case 0:
                cur = (int) value;
                break;
            case 1:
                cur = ((int) value) * 9 / 5 + 32;
                break;
        }
        return integerFormat.format(cur) + UnitConstants.temperatureUnits[unitSelect];
    }

    /**
     * 摄氏度和华氏度转化
     *
     * @param value      摄氏度
     * @param unitSelect 0：摄氏度 1：华氏度
     */
    public static String formatTemperatureValue(double value, int unitSelect) {
        double cur = 0;
        // Applies the same truncation and int arithmetic but adds no unit; any other unit gives
        // "0".
        switch (unitSelect) {
            case 0:
                cur = (int) value;
                break;
            case 1:
                cur = ((int) value) * 9 / 5 + 32;
                break;
        }
        return integerFormat.format(cur);
    }
}
