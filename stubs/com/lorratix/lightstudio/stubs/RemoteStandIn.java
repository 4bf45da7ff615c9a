// STAND-IN for the BLE remote (a device): see the class comment and README.md.
package com.lorratix.lightstudio.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.lorratix.lightstudio.BLE.UartBleService;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * STAND-IN for the BLE remote, the device that relays the app's frames to lights L01-L06. It is
 * not the device's firmware: on Robolectric's Bluetooth shadows it shows up in scans, accepts the
 * GATT connection, offers the UART characteristic, reassembles the fragments the app writes into
 * frames, checks length and checksum, keeps each frame, and answers it with one notification
 * from its own thread: pair info (786) from the lights it was made with, a bypass (1024) with 1
 * when its light is paired, anything else with no data.
 */
public class RemoteStandIn {
    /** One frame received: cmd and data; for a bypass also the light, its command and payload. */
    public static class Frame {
        public final int cmd;
        public final int light;
        public final int command;
        public final byte[] payload;

        Frame(int cmd, byte[] data) {
            this.cmd = cmd;
            boolean bypass = (cmd == 1024);
            light = bypass ? data[0] : -1;
            command = bypass ? ((data[1] & 0xFF) << 8) | (data[2] & 0xFF) : cmd;
            payload = bypass ? Arrays.copyOfRange(data, 4, data.length) : data;
        }

        @Override
        public String toString() {
            return (cmd == 1024 ? String.format("bypass L0%d cmd %d", light + 1, command)
                    : "cmd " + cmd) + ", " + payload.length + " bytes";
        }
    }

    private final String name;
    private final String address;
    private final boolean[] paired = new boolean[6];
    private final List<Frame> frames = new ArrayList<Frame>();
    private final ByteArrayOutputStream rx = new ByteArrayOutputStream();
    private final ExecutorService radio = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "remote");
        t.setDaemon(true);
        return t;
    });
    private volatile boolean silent = false;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic uart;

    /** pairedLights: 1 for L01 ... 6 for L06. */
    public RemoteStandIn(String name, String address, int... pairedLights) {
        this.name = name;
        this.address = address;
        for (int light : pairedLights) {
            paired[light - 1] = true;
        }
    }

    /** Turns the adapter on and puts the remote in range of scans and connections. */
    public void install(Context context) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** A silent remote takes frames and answers none. */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public synchronized List<Frame> frames() {
        return new ArrayList<Frame>(frames);
    }

    public synchronized void clearFrames() {
        frames.clear();
    }

    public BluetoothGatt gatt() {
        return gatt;
    }

    private void accept(BluetoothGatt connection) {
        gatt = connection;
        ShadowBluetoothGatt shadow = shadowOf(connection);
        app = shadow.getGattCallback();
        // Sees each write before the app's callback does.
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                received(c.getValue());
                app.onCharacteristicWrite(g, c, status);
            }
        });
        BluetoothGattService service = new BluetoothGattService(UartBleService.UUID_UART_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        uart = new BluetoothGattCharacteristic(UartBleService.UUID_UART_CHAR,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        uart.addDescriptor(new BluetoothGattDescriptor(UartBleService.UUID_CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(uart);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(uart);
        radio.execute(() -> shadow.notifyConnection(address));
    }

    /** A fragment: 0x55, slot (low byte first), length, then that many bytes of the frame. */
    private synchronized void received(byte[] fragment) {
        int slot = (fragment[1] & 0xFF) | ((fragment[2] & 0xFF) << 8);
        if (slot == 0) {
            rx.reset();
        }
        rx.write(fragment, 4, fragment[3] & 0xFF);
        byte[] f = rx.toByteArray();
        if (f.length < 10 || f.length < 10 + ((f[6] & 0xFF) | ((f[7] & 0xFF) << 8))) {
            return;
        }
        rx.reset();
        int cmd = (f[4] & 0xFF) | ((f[5] & 0xFF) << 8);
        int len = (f[6] & 0xFF) | ((f[7] & 0xFF) << 8);
        int sum = 0;
        for (int m = 0; m < len; m++) {
            sum += f[10 + m];
        }
        if ((f[0] & 0xFF) != 0x55 || (f[1] & 0xFF) != 0xAA || (byte) sum != f[8] || f.length != 10 + len) {
            System.out.println("remote: bad frame " + Arrays.toString(f));
            return;
        }
        Frame frame = new Frame(cmd, Arrays.copyOfRange(f, 10, 10 + len));
        frames.add(frame);
        System.out.println("remote <- " + frame);
        if (silent) {
            return;
        }
        byte[] reply = new byte[0];
        if (cmd == 786) {
            reply = new byte[12];
            for (int light = 0; light < 6; light++) {
                reply[light * 2] = (byte) (paired[light] ? light + 1 : 0);
                reply[light * 2 + 1] = (byte) (paired[light] ? 1 : 0);
            }
        } else if (cmd == 1024) {
            reply = new byte[] {(byte) (paired[frame.light] ? 1 : 0)};
        }
        byte[] answer = build(cmd, reply);
        radio.execute(() -> notifyApp(answer));
    }

    private static byte[] build(int cmd, byte[] data) {
        byte[] f = new byte[10 + data.length];
        int sum = 0;
        for (int m = 0; m < data.length; m++) {
            f[10 + m] = data[m];
            sum += data[m];
        }
        f[0] = 0x55;
        f[1] = (byte) 0xAA;
        f[2] = 2;
        f[3] = 1;
        f[4] = (byte) cmd;
        f[5] = (byte) (cmd >> 8);
        f[6] = (byte) data.length;
        f[7] = (byte) (data.length >> 8);
        f[8] = (byte) sum;
        return f;
    }

    private void notifyApp(byte[] answer) {
        uart.setValue(answer);
        app.onCharacteristicChanged(gatt, uart, answer);
    }
}
