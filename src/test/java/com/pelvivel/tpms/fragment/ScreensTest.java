/*
 * Drives the main screen's tabs (monitor, learn, switch and voltage) over a SensorBox connection,
 * checking the texts shown, the commands written and how device replies change the views. The
 * helpers read a TextView, click and drain the main looper, or move the main looper clock forward
 * so timed refreshes and polls fire. written() drains what the app wrote since the last call, so
 * several tests call it once just to discard earlier writes.
 */
package com.pelvivel.tpms.fragment;

import static com.pelvivel.tpms.component.SensorBox.await;
import static com.pelvivel.tpms.component.SensorBox.bytes;
import static com.pelvivel.tpms.component.SensorBox.endsWith;
import static com.pelvivel.tpms.component.SensorBox.frame;
import static com.pelvivel.tpms.component.SensorBox.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.miri.android.comm.PreferenceUtil;
import com.pelvivel.tpms.R;
import com.pelvivel.tpms.component.CommandFrames;
import com.pelvivel.tpms.component.SensorBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(SensorBox box, int id) {
        return ((TextView) box.main.findViewById(id)).getText().toString();
    }

    private static void click(SensorBox box, int id) {
        // The idle after the click lets any work the click posted finish before the caller
        // asserts.
        box.main.findViewById(id).performClick();
        idle();
    }

    private static void later(long millis) {
        // Advances the fake clock, which also runs every delayed runnable that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void monitorShowsEachWheelInTheChosenUnits() {
        // Units are saved before connecting. Unit 0 is expected to show Psi and temperature unit 1
        // °F, so 25 degrees shows as 77 (25 × 9/5 + 32) and the pressure byte 0x40 shows as 31.90.
        PreferenceUtil.putInt(app, "pressure_unit", 0);
        PreferenceUtil.putInt(app, "temperature_unit", 1);
        SensorBox box = SensorBox.connectedBle(app);
        box.send(frame(0x08, 0x00, 0x40, 0x4B, 0x00));
        box.send(frame(0x08, 0x11, 0x1E, 0x4B, 0x00));
        box.send(frame(0x08, 0xBB, 0x00, 0x7D, 0x00));
        // Gives the monitor 200 ms to refresh from the stored readings.
        later(200);
        assertEquals("31.90", text(box, R.id.tv_fl_pressure_num));
        assertEquals("Psi", text(box, R.id.tv_fl_pressure_unit));
        assertEquals("77", text(box, R.id.tv_fl_temp_num));
        assertEquals("°F", text(box, R.id.tv_fl_temp_unit));
        // FL is normal, so its alarm text is empty and its box not activated. RR got pressure 0x1E
        // and shows the below-pressure message with its box activated. FR got no frame and shows
        // --.
        assertEquals("", text(box, R.id.tv_fl_alarm));
        assertFalse(box.main.findViewById(R.id.box_fl).isActivated());
        assertEquals(app.getString(R.string.alarm_below_pressure1), text(box, R.id.tv_rr_alarm));
        assertTrue(box.main.findViewById(R.id.box_rr).isActivated());
        assertEquals("--", text(box, R.id.tv_fr_pressure_num));
        assertEquals("--", text(box, R.id.tv_fr_temp_num));
        // The voltage stays hidden while show_voltage is unset, and the car image keeps the screen
        // on.
        assertEquals(View.GONE, box.main.findViewById(R.id.tv_voltage).getVisibility());
        assertTrue(box.main.findViewById(R.id.iv_car).getKeepScreenOn());

        PreferenceUtil.putBoolean(app, "show_voltage", true);
        // The monitor tab is clicked again after the preference change; the voltage is checked
        // only after this re-click.
        click(box, R.id.tab_monitor);
        later(200);
        assertEquals(View.VISIBLE, box.main.findViewById(R.id.tv_voltage).getVisibility());
        assertEquals(app.getString(R.string.voltage) + "12.5V", text(box, R.id.tv_voltage));
    }

    @Test
    public void learnPairsAWheelAndReadsTheIds() {
        // Without a connection, picking a wheel to learn must only toast bluetooth_invalid.
        SensorBox box = SensorBox.start();
        click(box, R.id.tab_learn);
        click(box, R.id.box_fr);
        assertEquals(app.getString(R.string.bluetooth_invalid), ShadowToast.getTextOfLatestToast());

        box.connectClassic();
        // Drains the query written on connect, so the next call sees only the learn command.
        box.written();
        click(box, R.id.box_fr);
        // Learning FR writes 0x06 0x01 0x01. A 0x10 reply shows the learning state, and a 0x18
        // reply shows failure and writes cmdQuery.
        assertArrayEquals(frame(0x06, 0x01, 0x01), box.written());
        box.sendAndWait(frame(0x06, 0x10, 0x01), () -> text(box, R.id.tv_fr_state).equals(app.getString(R.string.fgt_learning)));
        box.sendAndWait(frame(0x06, 0x18, 0x01), () -> text(box, R.id.tv_fr_state).equals(app.getString(R.string.fgt_learn_fail)));
        assertArrayEquals(CommandFrames.cmdQuery, box.written());

        click(box, R.id.box_fr);
        assertArrayEquals(frame(0x06, 0x01, 0x01), box.written());
        // A second click while learning must show success and write cmdAck followed by cmdQuery.
        // The expected 12 bytes below assume each command is six bytes long, otherwise arraycopy
        // throws.
        click(box, R.id.box_fr);
        assertEquals(app.getString(R.string.fgt_learn_success), text(box, R.id.tv_fr_state));
        byte[] ackThenQuery = new byte[12];
        System.arraycopy(CommandFrames.cmdAck, 0, ackThenQuery, 0, 6);
        System.arraycopy(CommandFrames.cmdQuery, 0, ackThenQuery, 6, 6);
        assertArrayEquals(ackThenQuery, box.written());

        for (int wheel = 1; wheel <= 4; wheel++) {
            // ID frames 0x55 0xAA 0x07 for wheels 1 to 4 carry three ID bytes each, shown as hex
            // pairs with a trailing space: wheel 1 appears under FL and wheel 4 under RR.
            box.send(bytes(0x55, 0xAA, 0x07, wheel, 0x12, 0x34, 0x50 + wheel));
        }
        await(() -> text(box, R.id.tv_rr_info).equals("12 34 54 "));
        assertEquals("12 34 51 ", text(box, R.id.tv_fl_info));
        // Writes made in the first second are drained; the next two seconds must write nothing at
        // all.
        later(1000);
        box.written();
        later(2000);
        assertEquals(0, box.written().length);
    }

    @Test
    public void switchSwapsTwoChosenWheels() {
        SensorBox box = SensorBox.connectedClassic(app);
        click(box, R.id.tab_switch);
        // Picking the same wheel twice deselects it and opens no dialog.
        click(box, R.id.box_fl);
        click(box, R.id.box_fl);
        assertFalse(box.main.findViewById(R.id.box_fl).isActivated());
        assertNull(ShadowDialog.getLatestDialog());

        click(box, R.id.box_fl);
        // Picking two different wheels activates the second and opens the swap dialog.
        click(box, R.id.box_rr);
        assertTrue(box.main.findViewById(R.id.box_rr).isActivated());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView swap = dialog.findViewById(R.id.btn_dialog_right);
        assertEquals(app.getString(R.string.switch_dialog_ok), swap.getText().toString());
        // Drains earlier writes so the check after the swap sees only what it caused.
        box.written();
        swap.performClick();
        idle();
        // Compared with endsWith because other commands may come before the swap frame in the same
        // drain.
        assertTrue(endsWith(box.written(), frame(0x06, 0x03, 0x03)));
        assertFalse(dialog.isShowing());

        // A 0x06 0x30 0x00 reply must toast set_switch_success, write cmdQuery and clear both
        // selections.
        box.sendAndWait(frame(0x06, 0x30, 0x00),
                () -> app.getString(R.string.set_switch_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(endsWith(box.written(), CommandFrames.cmdQuery));
        assertFalse(box.main.findViewById(R.id.box_fl).isActivated());
        assertFalse(box.main.findViewById(R.id.box_rr).isActivated());
    }

    @Test
    public void voltageQueriesEverySecondAndShowsTheFourVoltages() {
        SensorBox box = SensorBox.connectedBle(app);
        click(box, R.id.tab_voltage);
        // Opening the tab writes cmdQueryAlt at once and shows --V until data arrives.
        assertArrayEquals(CommandFrames.cmdQueryAlt, box.written());
        assertEquals("--V", text(box, R.id.tv_fl_info));

        // One frame carries all four voltages: 0x7D to 0x80 read as 12.5 to 12.8 V, in the order
        // FL, FR, RL, RR.
        box.send(frame(0x0A, 0x20, 0x01, 0x7D, 0x7E, 0x7F, 0x80));
        idle();
        assertEquals("12.5V", text(box, R.id.tv_fl_info));
        assertEquals("12.6V", text(box, R.id.tv_fr_info));
        assertEquals("12.7V", text(box, R.id.tv_rl_info));
        assertEquals("12.8V", text(box, R.id.tv_rr_info));

        // Even after a cmdQuery broadcast, the drain a second later must hold exactly cmdQueryAlt.
        app.sendBroadcast(new android.content.Intent("com.pelvivel.tpms.send_cmd").putExtra("extra_data", CommandFrames.cmdQuery));
        idle();
        later(1000);
        assertArrayEquals(CommandFrames.cmdQueryAlt, box.written());

        // After pause and resume exactly one send_cmd broadcast may come within a second, which
        // proves the per-second poll is not started twice.
        box.mainController.pause().resume();
        idle();
        // Clears earlier broadcasts so only the ones from the next second are counted.
        shadowOf(app).clearBroadcastIntents();
        later(1000);
        assertEquals(1, shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> "com.pelvivel.tpms.send_cmd".equals(intent.getAction())).count());

        // Losing the link resets the shown voltages to --V.
        box.gattDevice().simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idle();
        assertEquals("--V", text(box, R.id.tv_rr_info));
    }
}
