/*
 * Builds lantern command packets and parses the device's replies. Every command starts with an
 * ASCII letter. Checksummed commands put the total packet length in byte 1 and an inherited
 * xorChecksum value in the last byte, while mode, Morse, strobe and alarm packets are just letter
 * plus value. Replies are checked by checksum, then header byte and length, and any failure yields
 * -1, false or an unfilled result. Status replies are unmasked here with key[0] at even offsets
 * and key[1] at odd ones.
 */
package unnamed;

import android.util.Log;

import com.ralvinor.bleframework.LanternProtocolService$MorseCodePattern;
import com.ralvinor.bleframework.LanternStatus;
import com.ralvinor.bleframework.LanternStatus$LightAutoOff;
import com.ralvinor.bleframework.LanternStatus$LightAutoOffOption;
import com.ralvinor.bleframework.WeatherData;

public class LanternPacketCodec
		extends SensorFrameParser {
	private static final String TAG = LanternPacketCodec.class.getSimpleName();

	public static byte[] buildModePacket(int modeValue) {
		byte[] bytes = new byte[2];
		bytes[0] = 't';
		bytes[1] = (byte) modeValue;
		return bytes;
	}

	public static byte[] buildTimeSyncPacket(int hour, int minute, int second) {
		byte[] bytes = new byte[6];
		Log.i(TAG, "Create time sync packet - " + hour + ":" + minute
				+ ":" + second);
		bytes[0] = 'q';
		bytes[1] = 6;
		bytes[2] = (byte) hour;
		bytes[3] = (byte) minute;
		bytes[4] = (byte) second;
		// For example, 13:05:09 becomes 'q',6,13,5,9, then the checksum over those five bytes.
		bytes[5] = xorChecksum(bytes, 0, 5);
		return bytes;
	}

	public static byte[] buildMorsePacket(LanternProtocolService$MorseCodePattern pattern) {
		byte[] bytes = new byte[2];
		byte x = 0;
		// START through END map to codes 42 to 47; a null or other pattern leaves 0.
		if (pattern == LanternProtocolService$MorseCodePattern.START) {
			x = 42;
		} else if (pattern == LanternProtocolService$MorseCodePattern.MAIN_LIGHT_KEEP_ON) {
			x = 43;
		} else if (pattern == LanternProtocolService$MorseCodePattern.MAIN_LIGHT_KEEP_OFF) {
			x = 44;
		} else if (pattern == LanternProtocolService$MorseCodePattern.SHORT_FLASH_MAIN_LIGHT) {
			x = 45;
		} else if (pattern == LanternProtocolService$MorseCodePattern.LONG_FLASH_MAIN_LIGHT) {
			x = 46;
		} else if (pattern == LanternProtocolService$MorseCodePattern.END) {
			x = 47;
		} else {
			// Keep 0
		}
		bytes[0] = 'v';
		bytes[1] = x;
		return bytes;
	}

	public static byte[] buildAutoOffPacket(LanternStatus$LightAutoOff autoOff) {
		byte[] bytes = new byte[7];
		bytes[0] = 's';
		bytes[1] = 7;
		bytes[2] = (byte) autoOff.getTargetOffHour();
		bytes[3] = (byte) autoOff.getTargetOffMinute();
		// An option outside these three leaves byte 4 at 0, the same as DISABLE, because new
		// arrays start zeroed.
		if (autoOff.getLightAutoOffOption() == LanternStatus$LightAutoOffOption.DISABLE) {
			bytes[4] = 0x00;
		} else if (autoOff.getLightAutoOffOption() == LanternStatus$LightAutoOffOption.ONE_SHOOT) {
			bytes[4] = 0x01;
		} else if (autoOff.getLightAutoOffOption() == LanternStatus$LightAutoOffOption.EVERY_DAY) {
			bytes[4] = 0x02;
		}
		bytes[5] = 0;
		bytes[6] = xorChecksum(bytes, 0, 6);
		return bytes;
	}

	public static byte[] buildLightSwitchPacket(boolean state) {
		byte[] bytes = new byte[4];
		bytes[0] = 'r';
		bytes[1] = 4;
		bytes[2] = (byte) (state ? 1 : 0);
		bytes[3] = xorChecksum(bytes, 0, 3);
		return bytes;
	}

	public static byte[] buildKeepModePacket(boolean keepLightOn, boolean noAutoOff) {
		byte[] bytes = new byte[4];
		bytes[0] = 'x';
		bytes[1] = 4;

		// noAutoOff picks the code: both flags give 2, noAutoOff alone gives 1, and without it the
		// result is 0 whatever keepLightOn is.
		if (keepLightOn && noAutoOff) {
			bytes[2] = 2;
		} else if (!keepLightOn && noAutoOff) {
			bytes[2] = 1;
		} else if (keepLightOn && !noAutoOff) {
			bytes[2] = 0;
		} else // !keepLightOn && !noAutoOff
		{
			bytes[2] = 0;
		}
		bytes[3] = xorChecksum(bytes, 0, 3);
		return bytes;
	}

	/**
	 * key must hold at least two bytes; only key[0] and key[1] are sent, followed by a zero byte
	 * and the checksum.
	 */
	public static byte[] buildKeyRequestPacket(byte[] key) {
		byte[] bytes = new byte[6];
		bytes[0] = 'p';
		bytes[1] = 6;
		bytes[2] = key[0];
		bytes[3] = key[1];
		bytes[4] = 0;
		bytes[5] = xorChecksum(bytes, 0, 5);
		return bytes;
	}

	public static int parseLightValue(byte[] bytes) {
		int ret = -1;
		// The reply is four bytes: header 0xA3, length 4, then the value in byte 2, returned as a
		// signed byte.
		if (verifyXorChecksum(bytes, 3)) {
			if (bytes[0] != (byte) 0xA3 || bytes[1] != 0x04) {
				return ret;
			}
			ret = bytes[2];
		} else {
			Log.e(TAG, "Checksum error");
		}
		return ret;
	}

	public static WeatherData parseWeather(byte[] bytes, byte[] key) {
		WeatherData data = new WeatherData();
		if (key == null) {
			Log.e(TAG, "NULL Data Key");
		} else if (verifyKeyedChecksum(bytes, 0, 16, key)) {
			if (bytes[0] != (byte) 0x8A
					|| (bytes[1] ^ key[1]) != 17) {
				return data;
			}
			data.setTemperatureCurrent(decodeSensorFrame(bytes, 2, key));
			data.setTemperatureMinimum(decodeSensorFrame(bytes, 4, key));
			data.setTemperatureMaximum(decodeSensorFrame(bytes, 6, key));
			data.setHumidityCurrent(parseSensorData(bytes, 8, key));
			data.setHumidityMinimum(parseSensorData(bytes, 10, key));
			data.setHumidityMaximum(parseSensorData(bytes, 12, key));
			// The 0xFF mask keeps readings in 0 to 255 instead of sign-extending a byte such as
			// 0xC8 to -56.
			data.setBatteryLevel(((bytes[14] ^ key[0]) & 0xFF));
			data.setNoiseLevel((bytes[15] ^ key[1]) & 0xFF);
			data.setValid(true);
		} else {
			Log.e(TAG, "Checksum error");
		}
		return data;
	}

	public static LanternStatus parseStatus(byte[] bytes, byte[] key) {
		LanternStatus status = new LanternStatus();
		if (key == null) {
			Log.e(TAG, "NULL Data Key");
		} else if (verifyKeyedChecksum(bytes, 0, 16, key)) {
			// Same layout as the weather reply but with header 0x8B; each flag counts as true for
			// any nonzero decoded byte.
			if (bytes[0] != (byte) 0x8B
					|| (bytes[1] ^ key[1]) != 17) {
				return status;
			}

			status.setKeyAuthenticated(((bytes[2] ^ key[0]) & 0xFF) != 0);
			status.setLightState((bytes[3] ^ key[1]) & 0xFF);
			status.setLightBrightness((bytes[4] ^ key[0]) & 0xFF);
			status.setProximityOn(((bytes[5] ^ key[1]) & 0xFF) != 0);
			final LanternStatus$LightAutoOff autoOff = new LanternStatus$LightAutoOff(status);
			autoOff.setTargetOffHour(((bytes[6] ^ key[0]) & 0xff));
			autoOff.setTargetOffMinute(((bytes[7] ^ key[1]) & 0xff));
			autoOff.setLightAutoOffOption(((bytes[8] ^ key[0]) & 0xff));
			status.setLightAutoOff(autoOff);
			status.setLightFlashFrequency((bytes[9] ^ key[1]) & 0xff);

			// Temperature is big-endian in tenths: decoded bytes 0x00,0xFB give 251, stored as
			// 25.1.
			int temperatureRaw = ((bytes[10] ^ key[0]) & 0xff) << 8;
			temperatureRaw |= (bytes[11] ^ key[1]) & 0xff;
			status.setSensorTemperature(temperatureRaw / 10.0);

			// Pressure is 32-bit big-endian over bytes 12 to 15; decoded 00 01 86 A0 gives 100000.
			int pressureRaw = ((bytes[12] ^ key[0]) & 0xff) << 24;
			pressureRaw |= ((bytes[13] ^ key[1]) & 0xff) << 16;
			pressureRaw |= ((bytes[14] ^ key[0]) & 0xff) << 8;
			pressureRaw |= (bytes[15] ^ key[1]) & 0xff;
			status.setSensorPressure(pressureRaw);
		} else {
			Log.e(TAG, "Checksum error");
		}
		return status;
	}

	public final BoolPacketResult parseBoolResponse(byte[] bytes) {
		BoolPacketResult result = new BoolPacketResult(this);
		// checked is set as soon as the checksum over bytes 0 to 2 matches byte 3, even if the
		// header check then rejects the reply and enabled stays false.
		if (xorChecksum(bytes, 0, 3) == bytes[3]) {
			byte cmd = bytes[0];
			int len = bytes[1] & 0xFF;
			result.checked = true;
			if (cmd != (byte) 0xA2 || len != 4) {
				return result;
			}
			if (bytes[2] == 0) {
				result.enabled = false;
			} else {
				result.enabled = true;
			}
		}
		return result;
	}

	public final BytesPacketResult parseBytesResponse(byte[] bytes) {
		BytesPacketResult result = new BytesPacketResult(this);
		if (verifyXorChecksum(bytes, 16)) {
			byte cmd = bytes[0];
			int len = bytes[1] & 0xFF;
			if (cmd != (byte) 0x89 || len != 17) {
				// -119, 17
				return result;
			}
			// value is the signed byte 2, and the payload takes only bytes 3 and 13 of the frame.
			int value = (bytes[2]);
			byte[] data = new byte[]{bytes[3], bytes[13]};
			result.value = value;
			result.payload = data;
			result.valid = true;
		} else {
			Log.e(TAG, "Checksum error");
		}
		return result;
	}

	public static byte[] buildStrobePacket(int value) {
		byte[] bytes = new byte[2];
		bytes[0] = 'w';
		bytes[1] = (byte) value;
		return bytes;
	}

	public static byte[] buildAlarmPacket(int value) {
		byte[] bytes = new byte[2];
		bytes[0] = 'u';
		bytes[1] = (byte) value;
		return bytes;
	}

	public static boolean isAcknowledged(byte[] bytes) {
		boolean result = false;
		// A four-byte reply with header 0xA0 counts as acknowledged only when byte 2 is exactly 1.
		if (verifyXorChecksum(bytes, 3)) {
			byte cmd = bytes[0];
			int len = bytes[1] & 0xFF;
			if (cmd != (byte) 0xA0 || len != 4) {
				return result;
			}
			if (bytes[2] == 1) {
				result = true;
			} else {
				result = false;
			}
		} else {
			Log.e(TAG, "Checksum error");
		}
		return result;
	}
}
