/*
 * Drives the Bluetooth service and main screen under Robolectric through SensorBox, feeding raw
 * sensor frames in and checking TireRepository, toasts, the notification, the alarm player and the
 * bytes written back. Every test first gets a box from SensorBox.connectedClassic, connectedBle or
 * start, and every later step (send, sendAndWait, idle, advancing the main looper clock) works on
 * that box. TireRepository is read through static fields, so each assertion sees whatever the
 * service last stored there. setUp must run before anything creates a MediaPlayer, because only
 * the listener it installs fills the players list.
 */
package com.pelvivel.tpms.component;

import static com.pelvivel.tpms.component.SensorBox.await;
import static com.pelvivel.tpms.component.SensorBox.bytes;
import static com.pelvivel.tpms.component.SensorBox.frame;
import static com.pelvivel.tpms.component.SensorBox.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.CheckBox;

import com.miri.android.comm.PreferenceUtil;
import com.pelvivel.tpms.R;
import com.pelvivel.tpms.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    /**
     * Robolectric's application for the current test, used as the context for broadcasts,
     * preferences, strings and system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every MediaPlayer created during a test, in creation order; the alarm test takes the last
     * one and checks that it is the looping alarm sound.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // Gives every data source an empty MediaInfo, so the shadow player accepts the alarm
        // resource instead of failing on a source it has no info for.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /**
     * Joins frames back to back so they arrive in a single send, which makes the parser split one
     * chunk into several frames.
     */
    private static byte[] concat(byte[]... frames) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] f : frames) {
            out.write(f, 0, f.length);
        }
        return out.toByteArray();
    }

    /**
     * Returns the content text of the notification posted under id R.drawable.ic3wheels; if no
     * such notification exists, the chained calls throw instead of returning.
     */
    private String notificationText() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(shadowOf(manager).getNotification(R.drawable.ic3wheels)).getContentText().toString();
    }

    @Test
    public void classicConnectsQueriesAndFillsTheTyres() {
        // A classic connection is expected to write cmdQuery at once and to leave the main screen
        // reporting connection state 2.
        SensorBox box = SensorBox.connectedClassic(app);
        assertArrayEquals(CommandFrames.cmdQuery, box.written());
        assertEquals(2, box.main.getConnectionState());

        // Four frames in one chunk for wheel codes 0x00, 0x01, 0x10 and 0x11 fill tires[0] to
        // tires[3]. On the classic path the values are read only after the wait, which ends once
        // tires[3], the last of the four, has a pressure.
        box.sendAndWait(concat(frame(0x08, 0x00, 0x40, 0x4B, 0x00), frame(0x08, 0x01, 0x41, 0x4C, 0x00),
                frame(0x08, 0x10, 0x42, 0x4D, 0x00), frame(0x08, 0x11, 0x1E, 0x4B, 0x28)),
                () -> TireRepository.tires[3].pressure != null);
        // Worked values: pressure byte 0x40 reads as 220, 0x41 as 223, and temperature bytes 0x4B
        // and 0x4D read as 25 and 27. A zero last field leaves statusText null, while the tires[3]
        // frame yields three warnings joined by an ideographic comma.
        assertEquals(220, (int) TireRepository.tires[0].pressure);
        assertEquals(25, (int) TireRepository.tires[0].temperature);
        assertNull(TireRepository.tires[0].statusText);
        assertEquals(223, (int) TireRepository.tires[1].pressure);
        assertEquals(27, (int) TireRepository.tires[2].temperature);
        assertEquals("Low battery、High temperature、Pressure too low", TireRepository.tires[3].statusText);

        // Wheel code 0xBB carries the supply voltage instead of a tyre: byte 0x7D is expected to
        // read as 12.5 volts.
        box.sendAndWait(frame(0x08, 0xBB, 0x00, 0x7D, 0x00), () -> !TireRepository.voltageReading.isEmpty());
        assertEquals(12.5f, TireRepository.voltageReading.voltage, 0.001f);
    }

    @Test
    public void bleConnectsThroughTheCharacteristic() {
        // One GATT connection is expected on the simulated device, with both the service state and
        // the screen's connection state at 2.
        SensorBox box = SensorBox.connectedBle(app);
        assertEquals(1, box.gattDevice().getBluetoothGatts().size());
        assertEquals(2, box.service.state);
        assertEquals(2, box.main.getConnectionState());

        // Over BLE a frame is checked straight after send, with no wait; 0x40 for wheel code 0x01
        // lands in tires[1] as 220.
        box.send(frame(0x08, 0x01, 0x40, 0x4B, 0x00));
        assertEquals(220, (int) TireRepository.tires[1].pressure);

        // A send_cmd broadcast carrying extra_data is expected to be written to the device byte
        // for byte.
        app.sendBroadcast(new Intent("com.pelvivel.tpms.send_cmd").putExtra("extra_data", CommandFrames.cmdQueryAlt));
        assertArrayEquals(CommandFrames.cmdQueryAlt, box.written());
    }

    @Test
    public void withNothingBoundABleTpmsFoundIsBoundAtOnce() {
        // Declaring BLE support before start, with no bind_mac saved, is expected to give the
        // err_no_bind_device toast and to start discovery.
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
        SensorBox box = SensorBox.start();
        assertEquals(app.getString(R.string.err_no_bind_device), ShadowToast.getTextOfLatestToast());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());

        // A found device named OTHER is ignored and nothing is saved. One named TPMS is bound at
        // once: its address goes to bind_mac with bind_isble true, a success toast names it,
        // discovery stops and the service opens a GATT to that address.
        SensorBox.found(app, "AA:BB:CC:DD:EE:01", "OTHER", BluetoothDevice.DEVICE_TYPE_LE);
        assertNull(PreferenceUtil.getString(app, "bind_mac"));
        SensorBox.found(app, "AA:BB:CC:DD:EE:02", "TPMS", BluetoothDevice.DEVICE_TYPE_LE);
        assertEquals("AA:BB:CC:DD:EE:02", PreferenceUtil.getString(app, "bind_mac"));
        assertTrue(PreferenceUtil.getBoolean(app, "bind_isble", false));
        assertEquals(app.getString(R.string.bind_tpms_success) + "TPMS", ShadowToast.getTextOfLatestToast());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        assertEquals("AA:BB:CC:DD:EE:02", box.service.gatt.getDevice().getAddress());
    }

    @Test
    public void atDiscoveryEndTheFirstClassicTpmsIsBoundOrTheFailureShown() {
        // Here the BLE feature is not declared. Found devices are not bound when they are found,
        // only when ACTION_DISCOVERY_FINISHED arrives, and a finish with nothing found shows
        // bind_tpms_fail.
        SensorBox box = SensorBox.start();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idle();
        assertEquals(app.getString(R.string.bind_tpms_fail), ShadowToast.getTextOfLatestToast());

        // After this find nothing is saved until the next discovery finish. That finish binds the
        // classic TPMS with bind_isble false and toasts bind_tpms_found with its name, and the
        // service must then reach state 2.
        SensorBox.found(app, "AA:BB:CC:DD:EE:03", "TPMS", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        assertNull(PreferenceUtil.getString(app, "bind_mac"));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idle();
        assertEquals("AA:BB:CC:DD:EE:03", PreferenceUtil.getString(app, "bind_mac"));
        assertFalse(PreferenceUtil.getBoolean(app, "bind_isble", true));
        assertEquals(app.getString(R.string.bind_tpms_found) + "TPMS", ShadowToast.getTextOfLatestToast());
        await(() -> box.service.state == 2);
    }

    @Test
    public void aLostConnectionClearsTheTyresAndIsRetriedAtMostTwentyTimes() {
        SensorBox box = SensorBox.connectedBle(app);
        box.send(frame(0x08, 0x00, 0x40, 0x4B, 0x00));
        // Kept so the retry below can be shown to open a different GATT object.
        BluetoothGatt first = box.service.gatt;

        // Losing the link must mark the tyres missing, set the screen's connection state to 0,
        // toast reconnect_next_round with count 0 and drop the GATT reference.
        box.gattDevice().simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idle();
        assertTrue(TireRepository.tires[0].isMissing());
        assertEquals(0, box.main.getConnectionState());
        assertEquals(String.format(app.getString(R.string.reconnect_next_round), 0), ShadowToast.getTextOfLatestToast());
        assertNull(box.service.gatt);

        // Five simulated seconds later a retry opens a new GATT, and the toast shows count 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(String.format(app.getString(R.string.reconnect_tips), 1), ShadowToast.getTextOfLatestToast());
        assertNotNull(box.service.gatt);
        assertNotSame(first, box.service.gatt);

        // With the counter forced to 20, the next loss toasts reconnect_overCount with 20, and
        // even six seconds later no GATT is opened, so a count of 20 ends the retries.
        box.service.reconnectCount = 20;
        box.gattDevice().simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idle();
        assertEquals(String.format(app.getString(R.string.reconnect_overCount), 20), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(box.service.gatt);
    }

    @Test
    public void requestThreeStopsTheRetries() {
        SensorBox box = SensorBox.connectedBle(app);
        // Counted before the request, so the check below proves that no retry toast follows it.
        int toasts = ShadowToast.shownToastCount();
        // A start command with extra_flag 3 must drop the service to state 0; over the next six
        // seconds no toast appears and no GATT is opened.
        box.serviceController.withIntent(new Intent(app, MyBTService.class).putExtra("extra_flag", 3)).startCommand(0, 2);
        idle();
        assertEquals(0, box.service.state);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertNull(box.service.gatt);
    }

    @Test
    public void anAlarmLoopsTheSoundUntilNormalOrTurnedOff() {
        SensorBox box = SensorBox.connectedBle(app);
        // Pressure byte 0x1E for FL must raise the below-pressure alarm. The one-second advance
        // lets delayed work run before the checks.
        box.send(frame(0x08, 0x00, 0x1E, 0x4B, 0x00));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The notification text reads wheel label, colon, message, semicolon.
        assertEquals("FL:" + app.getString(R.string.alarm_below_pressure1) + ";", notificationText());
        assertTrue(box.service.alarmController.isAlarmPlaying());
        // The last player created must play R.raw.alarm and loop until stopped.
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(R.raw.alarm, shadowOf(player).getSourceResId());
        assertTrue(player.isLooping());

        // A normal frame for the same wheel must stop the sound and reset the notification to its
        // normal text.
        box.send(frame(0x08, 0x00, 0x40, 0x4B, 0x00));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(box.service.alarmController.isAlarmPlaying());
        assertEquals(app.getString(R.string.notification_content_normal), notificationText());

        box.send(frame(0x08, 0x00, 0x1E, 0x4B, 0x00));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(box.service.alarmController.isAlarmPlaying());
        // Clicking the settings checkbox while the alarm plays must stop it and store alarm_vol_on
        // as false.
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        ((CheckBox) settings.findViewById(R.id.alarmVolumeCheckBox)).performClick();
        idle();
        assertFalse(box.service.alarmController.isAlarmPlaying());
        assertFalse(PreferenceUtil.getBoolean(app, "alarm_vol_on", true));
    }

    @Test
    public void exitStopsTheService() {
        SensorBox box = SensorBox.connectedBle(app);
        box.send(frame(0x08, 0x00, 0x1E, 0x4B, 0x00));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(box.service.alarmController.isAlarmPlaying());

        // The exit item must ask to stop MyBTService and finish the activity. Robolectric only
        // records the stop request, so the test destroys the service through its controller before
        // checking that the notification is gone, the alarm is silent and no BluetoothReceiver
        // stays registered.
        box.main.findViewById(R.id.menu_exit).performClick();
        Intent stopped = shadowOf(box.main).getNextStoppedService();
        assertEquals(MyBTService.class.getName(), stopped.getComponent().getClassName());
        assertTrue(box.main.isFinishing());
        box.serviceController.destroy();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
        assertFalse(box.service.alarmController.isAlarmPlaying());
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(wrapper -> wrapper.broadcastReceiver instanceof BluetoothReceiver));
    }

    @Test
    public void theParserJoinsSplitFramesDropsBadChecksumsAndSkipsNoise() {
        SensorBox box = SensorBox.connectedBle(app);
        byte[] whole = frame(0x08, 0x00, 0x40, 0x4B, 0x00);
        // Only the first five bytes arrive, so tires[0] must stay missing until the remaining
        // bytes complete the frame.
        box.send(java.util.Arrays.copyOfRange(whole, 0, 5));
        assertTrue(TireRepository.tires[0].isMissing());
        box.send(java.util.Arrays.copyOfRange(whole, 5, whole.length));
        assertEquals(220, (int) TireRepository.tires[0].pressure);

        byte[] bad = frame(0x08, 0x01, 0x40, 0x4B, 0x00);
        // Flipping the low bit of the last byte, which this test treats as the checksum, must make
        // the whole frame be dropped.
        bad[bad.length - 1] ^= 0x01;
        box.send(bad);
        assertTrue(TireRepository.tires[1].isMissing());

        // Noise that includes a stray 0x55 comes ahead of a valid frame for wheel code 0x10, which
        // must still be read, with 0x41 giving 223. tires[1] stays missing, so the bad frame left
        // nothing behind.
        box.send(concat(bytes(0x01, 0x55, 0x02), frame(0x08, 0x10, 0x41, 0x4B, 0x00)));
        assertEquals(223, (int) TireRepository.tires[2].pressure);
        assertTrue(TireRepository.tires[1].isMissing());
    }
}
