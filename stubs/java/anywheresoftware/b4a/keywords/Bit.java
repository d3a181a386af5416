// Stand-in for the B4A runtime's Bit keyword: bit operations and radix parsing.
package anywheresoftware.b4a.keywords;

public class Bit {
    public static int ParseInt(String s, int radix) {
        try {
            return Integer.parseInt(s, radix);
        } catch (NumberFormatException e) {
            return Integer.parseUnsignedInt(s, radix);
        }
    }

    public static long ParseLong(String s, int radix) {
        try {
            return Long.parseLong(s, radix);
        } catch (NumberFormatException e) {
            return Long.parseUnsignedLong(s, radix);
        }
    }

    public static int And(int a, int b) {
        return a & b;
    }

    public static long AndLong(long a, long b) {
        return a & b;
    }

    public static int Or(int a, int b) {
        return a | b;
    }

    public static int Xor(int a, int b) {
        return a ^ b;
    }

    public static int UnsignedShiftRight(int value, int shift) {
        return value >>> shift;
    }

    public static void ArrayCopy(Object src, int srcOffset, Object dest, int destOffset, int count) {
        System.arraycopy(src, srcOffset, dest, destOffset, count);
    }
}
