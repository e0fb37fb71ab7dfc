/*
 * Per-address key-exchange record. It starts in STATE_NOT_EXCHANGE with no key, and with both
 * requested and verified false until the exchange updates them.
 */
package unnamed;

import com.ralvinor.bleframework.LanternDeviceList;
import com.ralvinor.bleframework.LanternDeviceList$KeyExchangeState;

public final class LanternKeyInfo {

	@SuppressWarnings("unused")
	final LanternDeviceList deviceList;

	public String address;

	public LanternDeviceList$KeyExchangeState exchangeState;

	public byte[] key;

	public boolean requested;

	public boolean verified;

	public LanternKeyInfo(LanternDeviceList deviceList,
						  String address) {
		this.deviceList = deviceList;
		this.address = address;
		this.exchangeState = LanternDeviceList$KeyExchangeState.STATE_NOT_EXCHANGE;
		this.key = null;
		this.requested = false;
		this.verified = false;
	}
}
