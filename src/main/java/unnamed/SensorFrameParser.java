/*
 * Static helpers for checking and decoding sensor frames: XOR checksums over a byte range,
 * compared plainly or after un-keying the stored byte, and a decoder turning two keyed bytes into
 * a signed value with a limit state. parseSensorData and decodeSensorFrame both delegate to
 * decodeSensorValue.
 */
package unnamed;

import com.ralvinor.bleframework.SensorData;
import com.ralvinor.bleframework.SensorData$SensorState;

/**
 * Utility class to parse the different frames sent over the air by the weather sensors.
 *
 */
class SensorFrameParser {

    /**
     * XORs length bytes from index; values stay in 0..255, and a length of 0 gives 0.
     */
    protected static byte xorChecksum(byte[] bytes, int index, int length) {
        int result = 0;
        for (int i = 0; i < length; i++)
            result ^= bytes[index + i] & 0xff;
        return (byte) result;
    }

    protected static SensorData parseSensorData(final byte[] packet, int index, final byte[] key) {
        return decodeSensorValue(packet, index, key);
    }

    protected static boolean verifyXorChecksum(byte[] packet, int expectedIndex) {

        // Covers bytes 0 to expectedIndex-1; the packet needs at least expectedIndex+1 bytes so
        // the checksum byte exists.
        int c = xorChecksum(packet, 0, expectedIndex) & 0xff;
        int e = packet[expectedIndex] & 0xff;
        return (c == e);
    }

    protected static boolean verifyKeyedChecksum(byte[] packet, int startIndex, int length, final byte[] key) {

        int c = xorChecksum(packet, startIndex, length) & 0xff;
        // An even length un-keys with key[0], an odd one with key[1]; length 15 uses key[1].
        int keyByte = (length % 2 == 0 ? key[0] : key[1]) & 0xff;
        int e = (packet[startIndex + length] & 0xff) ^ keyByte;
        return (c == e);
    }

    protected static SensorData decodeSensorFrame(byte[] bytes, int index, final byte[] key) {
        return decodeSensorValue(bytes, index, key);
    }

    private static SensorData decodeSensorValue(byte[] bytes, int index, final byte[] key) {
        SensorData sensorData = new SensorData();
        // Both bytes are un-keyed and joined big-endian: bit 15 is the sign, bit 14 over limit,
        // bit 13 below limit.
        int v = ((((bytes[index] & 0xff) ^ (key[0] & 0xff)) << 8) | ((bytes[index + 1] & 0xff) ^ (key[1] & 0xff)));
        int bitOverLimit = v & 0x4000;
        int bitBelowLimit = v & 0x2000;
        // Example: digits 0x1234 decode to 100 + 20 + 3 + 0.4 = 123.4; only bit 12 feeds the
        // hundreds.
        int digits = v & 0x1fff;

        // BCD coded value with one decimal digit
        double result = (digits & 0xf) / 10.0
                + (((digits & 0x1000) >> 12) * 100.0
                + ((digits & 0xf00) >> 8) * 10.0
                + ((digits & 0xf0) >> 4) * 1.0);
        if ((v & 0x8000) != 0) {
            result = -result;
        }
        // Exactly one limit bit picks that state, both give INVALID; the value is stored either
        // way.
        if (bitOverLimit != 0 || bitBelowLimit != 0) {
            if (bitOverLimit != 0 && bitBelowLimit == 0)
                sensorData.setState(SensorData$SensorState.OVERLLIMIT);
            else {
                if (bitOverLimit == 0 && bitBelowLimit != 0)
                    sensorData.setState(SensorData$SensorState.BELOWLIMIT);
                else
                    sensorData.setState(SensorData$SensorState.INVALID);
            }
        } else
            sensorData.setState(SensorData$SensorState.NORMAL);
        sensorData.setValue(result);
        return sensorData;
    }
}
