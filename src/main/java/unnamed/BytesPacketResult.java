/*
 * Filled by parseBytesResponse; the fields keep their defaults unless both checksum and header
 * pass.
 */
package unnamed;

public final class BytesPacketResult {
	final LanternPacketCodec codec;

	public boolean valid;
	int value;
	public byte[] payload;

	BytesPacketResult(LanternPacketCodec codec) {
		this.codec = codec;
	}
}
