/*
 * Holds LanternKeyInfo entries in a package-visible list and finds one by address, scanning
 * linearly and returning the first equal address or null.
 */
package com.ralvinor.bleframework;

import java.util.ArrayList;
import java.util.List;

import unnamed.LanternKeyInfo;

public final class LanternDeviceList {
    List<LanternKeyInfo> devices;

    public LanternDeviceList() {
        devices = new ArrayList<LanternKeyInfo>();
    }

    final LanternKeyInfo findByAddress(String address) {
        LanternKeyInfo result = null;
        for (LanternKeyInfo d : devices) {
            if (d.address.equals(address)) {
                result = d;
                break;
            }
        }
        return result;
    }
}
