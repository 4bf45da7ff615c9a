/*
 * Scans for BLE devices while the activity is in the foreground and lists each new one once. The
 * scan starts in onResume and stops in onPause or when an item is tapped. Every result passes
 * through mScanCallback, which appends to mDevices and to the list adapter together, so a list
 * position is also an index into mDevices. The tapped device's name and address go to MainActivity
 * as the DEVICE_NAME and DEVICE_ADDRESS extras.
 */
package com.lorratix.lightstudio.BLE;

import android.app.ListActivity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorratix.lightstudio.MainActivity;

import java.util.ArrayList;

/**
 * Lists the BLE devices found by a scan; a tap on one opens MainActivity for it.
 */
public class DeviceScanActivity extends ListActivity {
    private BluetoothLeScanner mScanner;
    private ArrayAdapter<String> mListAdapter;
    /**
     * Kept in the same order as mListAdapter's rows. Neither is ever cleared, so devices found
     * before a pause stay listed after resume.
     */
    private final ArrayList<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        setListAdapter(mListAdapter);
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // Null while Bluetooth is off; the list then stays empty.
        mScanner = manager.getAdapter().getBluetoothLeScanner();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mScanner != null) {
            mScanner.startScan(mScanCallback);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopScan();
    }

    private void stopScan() {
        if (mScanner != null) {
            mScanner.stopScan(mScanCallback);
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Valid because rows and mDevices are only ever appended together, in onScanResult.
        BluetoothDevice device = mDevices.get(position);
        // Stops the scan before MainActivity opens, ahead of the onPause that follows.
        stopScan();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("DEVICE_NAME", device.getName());
        intent.putExtra("DEVICE_ADDRESS", device.getAddress());
        startActivity(intent);
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // BluetoothDevice equality compares addresses, so repeated results for one device add
            // it only once.
            if (!mDevices.contains(device)) {
                mDevices.add(device);
                mListAdapter.add(device.getName() + "\n" + device.getAddress());
            }
        }
    };
}
