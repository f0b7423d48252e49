/*
 * Drives the whole binding path. From a main screen connected over BLE, the test opens settings
 * through the menu and the scan through choose_bind. It feeds discovery broadcasts and found
 * devices, taps a classic device and waits for the service to connect to it. It then checks the
 * end-of-discovery text, that the toggle restarts discovery, and that settings shows the bound
 * address once it resumes.
 */
package com.pelvivel.tpms;

import static com.pelvivel.tpms.component.SensorBox.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.miri.android.comm.PreferenceUtil;
import com.pelvivel.tpms.bean.DeviceInfo;
import com.pelvivel.tpms.component.SensorBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    @Test
    public void aChosenTpmsIsBoundAndShownInSettings() {
        SensorBox box = SensorBox.connectedBle(app);
        box.main.onOptionsItemSelected(new RoboMenuItem());
        box.main.findViewById(R.id.menu_settings).performClick();
        ActivityController<SettingsActivity> settingsController = Robolectric
                .buildActivity(SettingsActivity.class, shadowOf(box.main).getNextStartedActivity()).setup();
        settingsController.get().findViewById(R.id.choose_bind).performClick();
        ScanActivity scan = Robolectric
                .buildActivity(ScanActivity.class, shadowOf(settingsController.get()).getNextStartedActivity()).setup().get();
        // Settings is paused and stopped as it would be under the scan screen, so restarting it
        // later runs its resume path again.
        settingsController.pause().stop();
        idle();
        // The startscan broadcast sent by ScanActivity.onCreate has started discovery by now.
        assertTrue(adapter.isDiscovering());
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        idle();
        assertEquals(app.getString(R.string.scan_discovery_begin), scan.scanStateView.getText().toString());
        assertEquals(View.VISIBLE, scan.findViewById(R.id.scan_progress).getVisibility());

        SensorBox.found(app, "AA:BB:CC:DD:EE:02", "TPMS", BluetoothDevice.DEVICE_TYPE_LE);
        SensorBox.found(app, "AA:BB:CC:DD:EE:03", "TPMS", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        SensorBox.found(app, "AA:BB:CC:DD:EE:04", "PHONE", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        // Three devices were found but only the two named TPMS are listed, in the order found.
        assertEquals(2, scan.deviceList.getCount());
        DeviceInfo ble = scan.deviceList.get(0);
        assertEquals("AA:BB:CC:DD:EE:02", ble.address);
        assertTrue(ble.isBle);
        assertEquals("AA:BB:CC:DD:EE:03", scan.deviceList.get(1).address);

        ListView list = scan.findViewById(R.id.scan_list);
        // Position 1 is the classic device; tapping it saves bind_isble false, so the service
        // makes a classic connection.
        shadowOf(list).performItemClick(1);
        assertEquals("AA:BB:CC:DD:EE:03", scan.deviceList.getSelectDevice());
        assertEquals("AA:BB:CC:DD:EE:03", PreferenceUtil.getString(app, "bind_mac"));
        assertFalse(PreferenceUtil.getBoolean(app, "bind_isble", true));
        box.awaitClassicConnected();

        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idle();
        assertEquals(app.getString(R.string.scan_discovery_end), scan.scanStateView.getText().toString());
        // Devices were found, so the no-device toast must not be the latest one.
        assertNotEquals(app.getString(R.string.scan_device_none), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, scan.findViewById(R.id.scan_progress).getVisibility());
        // After discovery has ended the toggle reads start again, so this click starts a new
        // discovery.
        scan.findViewById(R.id.scan_toggle).performClick();
        idle();
        assertTrue(adapter.isDiscovering());

        scan.findViewById(R.id.scan_close).performClick();
        assertTrue(scan.isFinishing());
        settingsController.restart().resume();
        // Settings reads the binding again on resume and shows the address picked in the scan.
        assertEquals("AA:BB:CC:DD:EE:03", ((TextView) settingsController.get().findViewById(R.id.bind_id)).getText().toString());
    }
}
