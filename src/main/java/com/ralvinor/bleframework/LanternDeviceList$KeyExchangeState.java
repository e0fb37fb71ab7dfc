package com.ralvinor.bleframework;

/**
 * Progress of the data key handshake with one lantern.
 */
public enum LanternDeviceList$KeyExchangeState {
    STATE_NOT_EXCHANGE, STATE_EXCHANGING, STATE_EXCHANGED
}
