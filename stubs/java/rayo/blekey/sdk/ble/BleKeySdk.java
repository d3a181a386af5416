// Stand-in for the BLE key SDK's key client. There is no key hardware here: every key operation
// answers its BleKeySdkCallback (later, on the main looper) with a result saying no key is connected.
package rayo.blekey.sdk.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Date;
import java.util.function.Consumer;

import rayo.blekey.sdk.data.BleResult;

/**
 * Each key operation throws IllegalStateException until init has stored a callback; otherwise it
 * posts the callback captured at call time to the main looper, and only connect's message also
 * carries the stored mac.
 */
public class BleKeySdk {
    private static final String NO_KEY = "No key is connected";
    private BleKeySdkCallback callback;
    private String mac;

    public void init(Context context, String mac, String key, BleKeySdkCallback callback) {
        this.mac = mac;
        this.callback = callback;
    }

    public void connect(BluetoothDevice device, byte[] regCode, byte[] sysCode, Boolean autoConnect,
            Integer language, Boolean keepAlive) {
        answer(c -> c.onConnect(new BleResult(NO_KEY + " (" + mac + ")")));
    }

    public void disconnect() {
        answer(c -> c.onDisconnect(new BleResult(NO_KEY)));
    }

    public void registerKey(BluetoothDevice device, byte[] regCode, byte[] sysCode) {
        answer(c -> c.onRegisterKey(new BleResult(NO_KEY)));
    }

    public void resetKey() {
        answer(c -> c.onResetKey(new BleResult(NO_KEY)));
    }

    public void setEmergencyKey(Integer openMode, Date start, Date end) {
        answer(c -> c.onSetEmergencyKey(new BleResult(NO_KEY)));
    }

    public void setOnlineOpen(Integer command, Date start, Date end, Integer openMode, Integer count,
            Long now) {
        answer(c -> c.onSetOnlineOpen(new BleResult(NO_KEY)));
    }

    private void answer(Consumer<BleKeySdkCallback> call) {
        if (callback == null) {
            throw new IllegalStateException("init must run before any key operation");
        }
        BleKeySdkCallback target = callback;
        new Handler(Looper.getMainLooper()).post(() -> call.accept(target));
    }
}
