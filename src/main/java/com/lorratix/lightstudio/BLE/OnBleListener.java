/*
 * UartBleService holds one such listener at a time, and each setOnBleListener call replaces it.
 */
package com.lorratix.lightstudio.BLE;

/**
 * Callbacks of UartBleService: bytes notified by the remote, and a write the stack refused.
 */
public interface OnBleListener {
    public void onBleRx(int len, byte[] data);
    public void OnBleTxTimeout();
}
