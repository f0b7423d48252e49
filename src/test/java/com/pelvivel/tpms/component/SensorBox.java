/*
 * Bind first, then construct: the static factories save the binding before the constructor builds
 * MainActivity, and then the service from the intent that MainActivity started, so the service
 * sees the binding when it starts. Bytes from the box go in through send, either as a GATT
 * characteristic change or into the classic socket's input stream. Bytes the app writes come back
 * through written. Connect and reader threads run outside the main looper, so await polls in real
 * time.
 */
package com.pelvivel.tpms.component;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.miri.android.comm.PreferenceUtil;
import com.pelvivel.tpms.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Test helper: starts the app as the launcher does (MainActivity, then the service it starts) and
 * plays the sensor box through Robolectric's Bluetooth shadows.
 */
public class SensorBox {
    public static final String MAC = "00:11:22:33:44:55";

    public final ActivityController<MainActivity> mainController;
    public final MainActivity main;
    public final ServiceController<MyBTService> serviceController;
    public final MyBTService service;
    /**
     * Set only by connectedBle; when it is set, send and written use GATT instead of the classic
     * socket.
     */
    private BluetoothGattCharacteristic characteristic;

    private SensorBox() {
        // Reset before MainActivity loads settings into TireRepository, so no values carry over
        // from an earlier test.
        TireRepository.reset();
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        Intent started = shadowOf(main).getNextStartedService();
        // Built from the intent MainActivity started, so the extras match; startCommand passes
        // flags 0 and start id 1.
        serviceController = Robolectric.buildService(MyBTService.class, started).create().startCommand(0, 1);
        service = serviceController.get();
        idle();
    }

    /** Saves a bound device the way the scan screen does. */
    public static void bind(Context context, boolean ble) {
        PreferenceUtil.saveStringToSharedPref(context, "bind_mac", MAC);
        PreferenceUtil.saveStringToSharedPref(context, "bind_name", "TPMS");
        PreferenceUtil.putBoolean(context, "bind_isble", ble);
        // The BLE feature flag follows the box type, so the app sees BLE support only for a BLE
        // box.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, ble);
    }

    /** Starts the app with nothing bound. */
    public static SensorBox start() {
        return new SensorBox();
    }

    /** Starts the app bound to a classic sensor box and waits until it is connected. */
    public static SensorBox connectedClassic(Context context) {
        bind(context, false);
        SensorBox box = new SensorBox();
        // Binding comes before construction, so the service finds the classic binding when it
        // starts.
        box.awaitClassicConnected();
        return box;
    }

    /** Binds a classic sensor box as the scan screen does, asks the service to connect, and waits. */
    public void connectClassic() {
        bind(main, false);
        main.sendBroadcast(new Intent("com.pelvivel.tpms.connect"));
        awaitClassicConnected();
    }

    /** Waits for state 2 and for the query that the connect thread writes right after it. */
    public void awaitClassicConnected() {
        await(() -> {
            try {
                // An IOException from the shadow sink is wrapped because a BooleanSupplier cannot
                // declare it.
                return service.state == 2 && shadowOf(service.socket).getOutputStreamSink().available() >= 6;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Starts the app bound to a BLE sensor box that offers the ffe0 service, and connects it. */
    public static SensorBox connectedBle(Context context) {
        bind(context, true);
        SensorBox box = new SensorBox();
        BluetoothGattService gattService = new BluetoothGattService(MyBTService.bleServiceUuid,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        box.characteristic = new BluetoothGattCharacteristic(MyBTService.bleCharUuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, 0);
        gattService.addCharacteristic(box.characteristic);
        // Relies on the service having opened service.gatt during construction for the BLE
        // binding.
        shadowOf(box.service.gatt).addDiscoverableService(gattService);
        // The service is made discoverable before the connection is reported, and the looper runs
        // so the callbacks are handled before returning.
        box.gattDevice().simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
        return box;
    }

    public org.robolectric.shadows.ShadowBluetoothDevice gattDevice() {
        BluetoothDevice device = service.gatt.getDevice();
        return shadowOf(device);
    }

    /** The system's discovery finds a device. */
    public static BluetoothDevice found(Context context, String address, String name, int type) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setType(type);
        // Name and type are set before the broadcast so the receiving screen sees them.
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        idle();
        return device;
    }

    /** The box sends these bytes to the app. */
    public void send(byte[] bytes) {
        // A BLE box delivers by a characteristic change on the GATT callback; a classic box writes
        // into the socket's input stream, where the reader picks it up.
        if (characteristic != null) {
            characteristic.setValue(bytes);
            shadowOf(service.gatt).getGattCallback().onCharacteristicChanged(service.gatt, characteristic);
        } else {
            try {
                shadowOf(service.socket).getInputStreamFeeder().write(bytes);
                // Flushing makes the bytes readable by the socket's reader at once.
                shadowOf(service.socket).getInputStreamFeeder().flush();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Sends a frame and waits until the reader has taken it in. */
    public void sendAndWait(byte[] bytes, BooleanSupplier done) {
        send(bytes);
        // Needed for classic boxes, whose reader works off the main thread; done should test for
        // the effect of the frame.
        await(done);
    }

    /** What the app has written to the box since the last call (classic), or its latest write (BLE). */
    public byte[] written() {
        idle();
        if (characteristic != null) {
            return shadowOf(service.gatt).getLatestWrittenBytes();
        }
        try {
            InputStream sink = shadowOf(service.socket).getOutputStreamSink();
            // Reading every available byte drains the sink, so the next call returns only newer
            // writes.
            byte[] bytes = new byte[sink.available()];
            sink.read(bytes);
            return bytes;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 55 AA, the given bytes, then the XOR of all bytes before it. */
    public static byte[] frame(int... body) {
        byte[] bytes = new byte[body.length + 3];
        bytes[0] = 0x55;
        bytes[1] = (byte) 0xAA;
        for (int i = 0; i < body.length; i++) {
            bytes[i + 2] = (byte) body[i];
        }
        for (int i = 0; i < bytes.length - 1; i++) {
            // The last byte starts at 0 and is XORed with every earlier byte: frame(0x01) gives 55
            // AA 01 FE, since 0x55 ^ 0xAA = 0xFF and 0xFF ^ 0x01 = 0xFE.
            bytes[bytes.length - 1] ^= bytes[i];
        }
        return bytes;
    }

    public static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // Values keep only their low eight bits, so 0xFF becomes -1 and 256 becomes 0.
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    public static boolean endsWith(byte[] written, byte[] frame) {
        // False for null or for a write shorter than the frame; otherwise only the tail is
        // compared, so earlier bytes such as the query do not matter.
        return written != null && written.length >= frame.length
                && Arrays.equals(Arrays.copyOfRange(written, written.length - frame.length, written.length), frame);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        // Polls every 10 ms by wall-clock time because connect and reader threads run outside the
        // main looper.
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // The condition is checked once more, so a late success still passes and a failure gives
        // this message.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
