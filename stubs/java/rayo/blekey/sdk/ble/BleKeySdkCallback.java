// Stand-in for the BLE key SDK's operation callback: one answer per key operation of BleKeySdk.
package rayo.blekey.sdk.ble;

import rayo.blekey.sdk.data.BleResult;

public interface BleKeySdkCallback {
    void onConnect(BleResult result);

    void onDisconnect(BleResult result);

    void onRegisterKey(BleResult result);

    void onResetKey(BleResult result);

    void onSetEmergencyKey(BleResult result);

    void onSetOnlineOpen(BleResult result);
}
