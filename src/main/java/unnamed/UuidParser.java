/*
 * Walks the advertising record's length-type-data structures and builds a full UUID on the
 * Bluetooth base from the first entry of each 16-bit UUID list. It returns the last UUID found, or
 * null.
 */
package unnamed;

import java.util.UUID;

final class UuidParser {
	public static UUID parseUuid(byte[] bytes) {
		UUID uuid = null;
		int position = 0;
		while (position < bytes.length) {
			int length = bytes[position] & 0xFF;
			// A zero length, or a structure that would run past the array end, stops the walk.
			if (length == 0 || position + length >= bytes.length) {
				break;
			}
			byte type = bytes[position + 1];
			switch (type) {
				case 0x03: // 16-bit UUIDs
					if (length < 3) {
						break;
					}
					short uuid16 = readShortAt(bytes, position + 2);
					uuid = UUID.fromString(String.format(
							"%08x-0000-1000-8000-00805f9b34fb", uuid16));
					break;
				default:
					break;
			}
			position += length + 1;
		}
		return uuid;
	}

	static short readShortAt(byte[] bytes, int offset) {
		// Reads little-endian, so bytes 0x0D,0x18 give 0x180D.
		return (short) ((bytes[offset + 1] << 8) | (bytes[offset] & 0xff));
	}
}
