// Stand-in for the B4A runtime's StringUtils (Base64 part).
package anywheresoftware.b4a.objects;

import java.util.Base64;

public class StringUtils {
    public byte[] DecodeBase64(String data) {
        return Base64.getMimeDecoder().decode(data);
    }

    public String EncodeBase64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
