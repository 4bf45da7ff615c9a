/*
 * Callbacks for received BLE bytes with length, and BLE errors.
 */
package com.lorratix.lightstudio;

public interface TransferListener {
    public void onBleRx(int len, byte[] data);
    public void OnBleError();
}
