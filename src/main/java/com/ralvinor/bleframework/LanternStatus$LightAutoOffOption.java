package com.ralvinor.bleframework;

/**
 * When the light switches itself off. The order gives the packet codes 0, 1 and 2.
 */
public enum LanternStatus$LightAutoOffOption {
    DISABLE, ONE_SHOOT, EVERY_DAY
}
