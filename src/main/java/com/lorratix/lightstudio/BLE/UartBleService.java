/*
 * Holds one GATT connection to a remote device and exchanges bytes through a single
 * characteristic. A client binds, takes the service from LocalBinder, and calls initialize and
 * then connect. The GATT callbacks then discover services, enable notifications by writing the
 * client configuration descriptor, and set ImUartAct_GattCharValid when that write succeeds. From
 * then on UartSend writes frames, and each notification is handed to the registered OnBleListener.
 * Every stage is also announced by a broadcast that carries only its action, and unbinding closes
 * the connection.
 */
package com.lorratix.lightstudio.BLE;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.lorratix.lightstudio.Im.cImPkg;

import java.util.Arrays;
import java.util.UUID;

/**
 * GATT client of the remote's UART characteristic: fragments are written to it, and each
 * notification from it goes to the OnBleListener.
 */
public class UartBleService extends Service {
    private final static String TAG = UartBleService.class.getSimpleName();

    /**
     * Broadcasts carry no extras. Received bytes go only through OnBleListener, so
     * ACTION_DATA_AVAILABLE only signals that a notification arrived.
     */
    public final static String ACTION_GATT_CONNECTED = "com.lorratix.lightstudio.BLE.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.lorratix.lightstudio.BLE.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.lorratix.lightstudio.BLE.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.lorratix.lightstudio.BLE.ACTION_DATA_AVAILABLE";
    public final static String ACTION_NOTIFY = "com.lorratix.lightstudio.BLE.ACTION_NOTIFY";
    public final static String ACTION_ON_WRITE = "com.lorratix.lightstudio.BLE.ACTION_ON_WRITE";

    public final static UUID UUID_UART_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public final static UUID UUID_UART_CHAR = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public final static UUID UUID_CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Set in onServicesDiscovered and null until then, so UartSend needs the connection fully set
     * up first.
     */
    private BluetoothGattCharacteristic mUartChar;
    private OnBleListener mOnBleListener;
    /**
     * True once notifications of the UART characteristic are on, so frames can be sent.
     */
    public boolean ImUartAct_GattCharValid = false;

    public class LocalBinder extends Binder {
        public UartBleService getService() {
            return UartBleService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Releasing the GATT here ties the connection's life to the binding: once the clients
        // unbind, the remote is disconnected.
        close();
        return super.onUnbind(intent);
    }

    /**
     * Must succeed before connect, which refuses to run while mBluetoothAdapter is null.
     */
    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager == null) {
            return false;
        }
        mBluetoothAdapter = manager.getAdapter();
        return mBluetoothAdapter != null;
    }

    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }
        // getRemoteDevice throws IllegalArgumentException for a malformed address.
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // autoConnect false asks for a direct connection now. The outcome arrives later in
        // onConnectionStateChange, so the true returned below means only that the attempt started.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        return true;
    }

    public void close() {
        // Cleared first, so a caller checking the flag sees the link as unusable.
        ImUartAct_GattCharValid = false;
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            // Nulled so that a second close does nothing.
            mBluetoothGatt = null;
        }
    }

    public void setOnBleListener(OnBleListener listener) {
        mOnBleListener = listener;
    }

    public void removeOnBleListener() {
        mOnBleListener = null;
    }

    /**
     * Writes the fragment that cImPkg.getTxPg prepared: the first pkg_size bytes of dat.
     */
    public void UartSend(cImPkg pkg) {
        // Arrays.copyOf sends exactly pkg_size bytes: it drops the rest of dat, or pads with zeros
        // if pkg_size is larger. Call this only once ImUartAct_GattCharValid is true, because
        // mUartChar and mBluetoothGatt are set up by then.
        mUartChar.setValue(Arrays.copyOf(pkg.dat, pkg.pkg_size));
        // writeCharacteristic returns false when the stack does not accept the write, for example
        // while another GATT operation is still pending. That is reported as OnBleTxTimeout; an
        // accepted write is confirmed later through ACTION_ON_WRITE.
        if (!mBluetoothGatt.writeCharacteristic(mUartChar) && mOnBleListener != null) {
            mOnBleListener.OnBleTxTimeout();
        }
    }

    public void dumpRx(String tag, int len, byte[] data) {
        StringBuilder sb = new StringBuilder();
        // Example: len 2 with data {0x01, 0xAB} logs Rx(2): 01 AB with a trailing space. len must
        // not exceed data.length.
        for (int m = 0; m < len; m++) {
            sb.append(String.format("%02X ", data[m]));
        }
        Log.d(tag, "Rx(" + len + "): " + sb);
    }

    private void broadcastUpdate(String action) {
        sendBroadcast(new Intent(action));
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastUpdate(ACTION_GATT_CONNECTED);
                // Service discovery starts only after the link is up, and its result comes to
                // onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Clearing the flag on disconnect tells UartSend callers that the link is gone.
                ImUartAct_GattCharValid = false;
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            // Announced even when the UART service turns out to be missing below.
            broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            BluetoothGattService service = gatt.getService(UUID_UART_SERVICE);
            if (service == null) {
                Log.e(TAG, "UART service not found");
                return;
            }
            mUartChar = service.getCharacteristic(UUID_UART_CHAR);
            // A false return from setCharacteristicNotification stops setup here and leaves
            // ImUartAct_GattCharValid false.
            if (mUartChar == null || !gatt.setCharacteristicNotification(mUartChar, true)) {
                Log.e(TAG, "UART characteristic not usable");
                return;
            }
            // Notifications start once the remote's client configuration is written.
            BluetoothGattDescriptor cccd = mUartChar.getDescriptor(UUID_CCCD);
            cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(cccd);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // The client configuration descriptor is the only one written, so this write's status
            // decides whether frames can flow. ACTION_NOTIFY is sent on failure too, so receivers
            // must read the flag.
            ImUartAct_GattCharValid = (status == BluetoothGatt.GATT_SUCCESS);
            broadcastUpdate(ACTION_NOTIFY);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            broadcastUpdate(ACTION_ON_WRITE);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // getValue holds the bytes of this notification, and their count is passed as len.
            byte[] data = characteristic.getValue();
            broadcastUpdate(ACTION_DATA_AVAILABLE);
            if (mOnBleListener != null) {
                mOnBleListener.onBleRx(data.length, data);
            }
        }
    };
}
