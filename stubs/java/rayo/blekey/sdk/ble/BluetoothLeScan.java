// Stand-in for the BLE key SDK's scanner: scans through Android's BluetoothLeScanner and hands each
// result (or the failure) to the BleScanCallback.
package rayo.blekey.sdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * startReceiver scans with no filters at the given scan mode and passes batch results on one at a
 * time. When no scanner is available, it posts SCAN_FAILED_INTERNAL_ERROR to the main looper.
 * stopReceiver stops only a scan that started.
 */
public class BluetoothLeScan {
    private final BluetoothAdapter adapter;
    private final int scanMode;
    private final BleScanCallback callback;
    private BluetoothLeScanner scanner;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            callback.onScanResult(result.getDevice(), result.getRssi(),
                    result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult r : results) {
                onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, r);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            callback.onScanFailed(errorCode);
        }
    };

    public BluetoothLeScan(BluetoothAdapter adapter, int scanMode, BleScanCallback callback) {
        this.adapter = adapter;
        this.scanMode = scanMode;
        this.callback = callback;
    }

    public void startReceiver() {
        try {
            scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
            if (scanner != null) {
                scanner.startScan(null, new ScanSettings.Builder().setScanMode(scanMode).build(), scanCallback);
                return;
            }
        } catch (SecurityException e) {
            scanner = null;
        }
        // no Bluetooth, Bluetooth off or no scan permission: report it as the scanner would, later
        new Handler(Looper.getMainLooper()).post(
                () -> callback.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR));
    }

    public void stopReceiver() {
        if (scanner != null) {
            try {
                scanner.stopScan(scanCallback);
            } catch (SecurityException ignored) {
                // permission withdrawn while scanning: nothing left to stop
            }
            scanner = null;
        }
    }
}
