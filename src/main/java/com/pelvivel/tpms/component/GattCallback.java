/*
 * Serves as the BLE counterpart of ConnectThread; the platform calls these methods as the GATT
 * link changes. A successful connect sets state 1 and starts service discovery. A good discovery
 * finds the characteristic by MyBTService.bleServiceUuid and bleCharUuid and stores it in
 * service.characteristic. It turns on notifications and no-response writes where the properties
 * allow, then sets state 2, after which notified values flow to service.onDataReceived. Any
 * failure along the way, and any disconnect, calls service.disconnect.
 */
package com.pelvivel.tpms.component;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.miri.android.comm.LogUtil;

class GattCallback
        extends BluetoothGattCallback
{
    final MyBTService service;

    GattCallback(MyBTService service)
    {
        this.service = service;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
    {
        LogUtil.debug("BLE onCharacteristicChanged");
        super.onCharacteristicChanged(gatt, characteristic);
        byte[] data = characteristic.getValue();
        LogUtil.debug(" Changed receivdata:" + TpmsUtil.bytesToHex(data));
        // Only notified values reach onDataReceived; read results below are just logged.
        service.onDataReceived(data);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
    {
        LogUtil.debug("BLE onCharacteristicRead");
        super.onCharacteristicRead(gatt, characteristic, status);
        byte[] data = characteristic.getValue();
        LogUtil.debug(" Read receiv data:" + TpmsUtil.bytesToHex(data));
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
    {
        LogUtil.debug("BLE onCharacteristicWrite");
        LogUtil.debug("status:" + status);
        // The write completion status is only logged, and nothing waits on it.
        super.onCharacteristicWrite(gatt, characteristic, status);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
    {
        LogUtil.debug("BLE onConnectionStateChange");
        LogUtil.debug("status=" + status);
        LogUtil.debug("newState=" + newState);
        LogUtil.debug("BluetoothProfile.STATE_CONNECTED=" + BluetoothProfile.STATE_CONNECTED);
        // Only CONNECTED and DISCONNECTED are handled, and other states are ignored. A connect
        // reported with a non-success status is treated as a drop.
        if (newState == BluetoothProfile.STATE_CONNECTED)
        {
            if (status == BluetoothGatt.GATT_SUCCESS)
            {
                service.setState(1);
                LogUtil.info("Connected to GATT server.");
                // discoverServices runs inside the log argument, so removing this log line would
                // also remove discovery, and the link would never reach state 2. It uses
                // service.gatt, not the gatt argument.
                LogUtil.debug("Attempting to start service discovery:" + service.gatt.discoverServices());
            }
            else
            {
                service.disconnect();
            }
        }
        else if (newState == BluetoothProfile.STATE_DISCONNECTED)
        {
            service.disconnect();
            LogUtil.debug("Disconnected from GATT server.");
        }
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
    {
        LogUtil.debug("BLE onDescriptorRead");
        super.onDescriptorRead(gatt, descriptor, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
    {
        LogUtil.debug("BLE onDescriptorWrite");
        LogUtil.debug("status:" + status);
        super.onDescriptorWrite(gatt, descriptor, status);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status)
    {
        LogUtil.debug("BLE onReadRemoteRssi");
        super.onReadRemoteRssi(gatt, rssi, status);
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status)
    {
        LogUtil.debug("BLE onReliableWriteCompleted");
        super.onReliableWriteCompleted(gatt, status);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status)
    {
        LogUtil.debug("BLE onServicesDiscovered");
        super.onServicesDiscovered(gatt, status);
        if (status == BluetoothGatt.GATT_SUCCESS)
        {
            // A missing service and a missing characteristic both end in disconnect.
            BluetoothGattService gattService = service.gatt.getService(MyBTService.bleServiceUuid);
            if (gattService == null)
            {
                service.disconnect();
            }
            else
            {
                service.characteristic = gattService.getCharacteristic(MyBTService.bleCharUuid);
                if (service.characteristic == null) {
                    service.disconnect();
                } else {
                    int properties = service.characteristic.getProperties();
                    // Tests the property bitmask; for example, properties 0x14 (NOTIFY 0x10 with
                    // WRITE_NO_RESPONSE 0x04) take both branches. setCharacteristicNotification
                    // turns on local delivery to onCharacteristicChanged.
                    if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                        service.gatt.setCharacteristicNotification(service.characteristic, true);
                    }
                    if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
                        // Without that property the characteristic keeps its default write type.
                        service.characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    }
                    // State 2 is set even when neither property is present.
                    service.setState(2);
                }
            }
        }
        else
        {
            // A failed discovery ends in disconnect, like a missing service.
            LogUtil.warn("onServicesDiscovered received: " + status);
            service.disconnect();
        }
    }
}
