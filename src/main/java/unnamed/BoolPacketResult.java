/*
 * Result of LanternPacketCodec.parseBoolResponse: checked marks a passing checksum, and enabled
 * holds the decoded flag.
 */
package unnamed;

public final class BoolPacketResult {

	final LanternPacketCodec codec;

	boolean checked;

	public boolean enabled;

	BoolPacketResult(LanternPacketCodec codec) {
		this.codec = codec;
	}
}
