// Stand-in for the ByteConverter library: hex strings, int arrays (big endian) and strings from bytes.
package anywheresoftware.b4a.agraham.byteconverter;

import java.nio.ByteBuffer;

public class ByteConverter {

    /** Upper-case hex, two digits per byte. */
    public String HexFromBytes(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data)
            sb.append(String.format("%02X", b & 255));
        return sb.toString();
    }

    public byte[] IntsToBytes(int[] values) {
        ByteBuffer b = ByteBuffer.allocate(values.length * 4);
        for (int v : values)
            b.putInt(v);
        return b.array();
    }

    public String StringFromBytes(byte[] data, String charset) throws Exception {
        return new String(data, charset);
    }
}
