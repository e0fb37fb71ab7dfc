/*
 * Decodes sensor readings from two byte layouts. parseWeatherData finds the 0x16 service-data
 * field with UUID 0x6738 in a BLE advertising record, checks a keyed checksum, and fills
 * temperatures, humidities and battery. parsePacket checks a plain XOR checksum and header 0x88
 * 0x10, returning a code and two payload bytes.
 */
package unnamed;

import android.util.Log;

import com.ralvinor.bleframework.WeatherData;

/**
 * Utility class to parse the frames sent over the air by the 'weather' sensors.
 *
 */
public class WeatherParser extends SensorFrameParser {

    private static final String TAG = WeatherParser.class.getSimpleName();

    public static WeatherData parseWeatherData(byte[] scanRecord, final byte[] key) {

        // Locate the service data section
        int index = -1;
        // Each structure is a length byte then that many bytes, type first; zero length or overrun
        // ends the scan.
        for (int cursor = 0; cursor < scanRecord.length && scanRecord[cursor] != 0; ) {

            int fieldLength = scanRecord[cursor++] & 0xff;
            if (cursor + fieldLength > scanRecord.length) {
                break;
            }
            switch (scanRecord[cursor]) {
                case 0x16:
                    // the UUID value should be 0x6738
                    if (fieldLength >= 3) {
                        int serviceUuid = UuidParser.readShortAt(scanRecord, cursor + 1);
                        if (serviceUuid == 0x6738) {
                            // Data starts after the type and two UUID bytes; a later matching
                            // field overrides an earlier one.
                            index = cursor + 3;
                        }
                    }
                    break;
                default:
                    break;
            }

            // cursor already sits past the length byte, so this lands on the next length byte.
            cursor += fieldLength;
        }

        WeatherData data = null;

        // No matching field returns null; a null key, bad checksum or wrong header returns data
        // never marked valid.
        if (index != -1) {
            data = new WeatherData();

            if (key == null) {
                Log.e(TAG, "NULL Data Key");
            } else {
                // Bytes index..index+14 are checksummed and index+15 holds the keyed checksum, so
                // it must be in range.
                if (index + 15 < scanRecord.length && verifyKeyedChecksum(scanRecord, index, 15, key)) {

                    // header: 0x86 followed by the keyed 0x10 byte
                    byte first = scanRecord[index];
                    int second = (scanRecord[index + 1] & 0xff) ^ (key[1] & 0xff);
                    if (first == (byte) 0x86 && second == 0x10) {
                        // Readings are two keyed bytes each: temperatures at offsets 2, 4, 6,
                        // humidities at 8, 10, 12.
                        data.setTemperatureCurrent(decodeSensorFrame(scanRecord, index + 0x02, key));
                        data.setTemperatureMinimum(decodeSensorFrame(scanRecord, index + 0x04, key));
                        data.setTemperatureMaximum(decodeSensorFrame(scanRecord, index + 0x06, key));
                        data.setHumidityCurrent(parseSensorData(scanRecord, index + 0x08, key));
                        data.setHumidityMinimum(parseSensorData(scanRecord, index + 0x0a, key));
                        data.setHumidityMaximum(parseSensorData(scanRecord, index + 0x0c, key));
                        int batteryLevel = (scanRecord[index + 0x0e] & 0xff);
                        data.setBatteryLevel(batteryLevel ^ (key[0] & 0xff));
                        data.setValid(true);
                    }
                } else {
                    Log.e(TAG, "Checksum error");
                }
            }
        }
        return data;
    }

    public final ParsedPacket parsePacket(byte[] packet) {
        ParsedPacket result = new ParsedPacket(this);
        // length > 15 ensures byte 15 exists; null or short packets also log a checksum error.
        if (packet != null && packet.length > 15 && verifyXorChecksum(packet, 15)) {
            byte first = packet[0];
            int second = packet[1] & 0xff;
            if (first == (byte) 0x88 && second == 0x10) {
                // code keeps the byte's sign, so 0x80..0xFF become negative.
                result.code = packet[2];
                final byte[] data = new byte[]{packet[3], packet[13]};
                result.payload = data;
                result.valid = true;
            }
        } else {
            Log.e(TAG, "Checksum error");
        }
        return result;
    }
}
