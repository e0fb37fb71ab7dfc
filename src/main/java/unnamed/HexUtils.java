/*
 * Byte-array helpers: upper-case hex text at two characters per byte, and a test that a non-empty
 * array holds only zeros.
 */
package unnamed;

public final class HexUtils {

    protected static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static String toHexString(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int index = 0; index < bytes.length; index++) {
            // Masking to 0..255 keeps a negative byte from indexing the digit table negatively; -1
            // becomes 255, giving "FF".
            int byteValue = bytes[index] & 0xFF;
            hexChars[index * 2] = HEX_DIGITS[byteValue >>> 4];
            hexChars[index * 2 + 1] = HEX_DIGITS[byteValue & 0xF];
        }

        return new String(hexChars);
    }

    public static boolean isAllZero(byte[] bytes) {
        boolean isAllZeroBit = false;
        int len = bytes.length;

        // An empty array counts as not all-zero.
        if (len == 0) {
            return isAllZeroBit;
        }

        isAllZeroBit = true;
        for (int i = 0; i < len; i++) {
            if (bytes[i] != 0) {
                isAllZeroBit = false;
                break;
            }
        }

        return isAllZeroBit;
    }
}
