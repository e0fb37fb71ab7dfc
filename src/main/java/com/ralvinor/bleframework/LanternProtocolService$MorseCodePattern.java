package com.ralvinor.bleframework;

/**
 * Light patterns a lantern can play; LanternPacketCodec.buildMorsePacket gives each its code.
 */
public enum LanternProtocolService$MorseCodePattern {
    START, MAIN_LIGHT_KEEP_ON, MAIN_LIGHT_KEEP_OFF, SHORT_FLASH_MAIN_LIGHT, LONG_FLASH_MAIN_LIGHT, END
}
