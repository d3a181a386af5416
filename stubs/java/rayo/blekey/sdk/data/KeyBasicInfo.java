// Stand-in for the BLE key SDK's key constants: the default registration/system codes (left blank,
// no codes ship here) and the language flag that connect takes.
package rayo.blekey.sdk.data;

public class KeyBasicInfo {
    public static final byte[] DEFINE_REG_CODE = new byte[0];
    public static final byte[] DEFINE_SYS_CODE = new byte[0];
    public static final Integer EN = 0;
}
