// Stand-in for the BLE key SDK's scan callback: BluetoothLeScan reports each device found, or why
// the scan could not run.
package rayo.blekey.sdk.ble;

import android.bluetooth.BluetoothDevice;

public interface BleScanCallback {
    void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord);

    void onScanFailed(int errorCode);
}
