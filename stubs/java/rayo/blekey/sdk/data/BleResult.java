// Stand-in for the BLE key SDK's operation result, handed to BleKeySdkCallback.
package rayo.blekey.sdk.data;

public class BleResult {
    private final String msg;

    public BleResult(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return msg;
    }
}
