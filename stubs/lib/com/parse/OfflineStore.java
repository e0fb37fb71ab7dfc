/*
 * Stand-in for the Parse SDK's OfflineStore, with the members ParsePin$3 calls: it keeps the
 * pins, with the objects they hold, in memory on the device.
 */
package com.parse;

import java.util.ArrayList;
import java.util.List;

import bolts.Task;

public class OfflineStore {
    /**
     * Set by Parse.initialize.
     */
    static OfflineStore current;

    final List<ParsePin> pins = new ArrayList<ParsePin>();

    public static OfflineStore getCurrent() {
        return current;
    }

    /**
     * Drops the pin from the store; its objects stay wherever else they are pinned.
     */
    public Task<Void> unpinAsync(ParsePin pin) {
        synchronized (pins) {
            pins.remove(pin);
        }
        return Task.forResult(null);
    }

    /**
     * Keeps the pin, or keeps it up to date; the objects stay with it, as includeAllChildren asks.
     */
    public Task<Void> saveLocallyAsync(ParsePin pin, boolean includeAllChildren) {
        synchronized (pins) {
            if (!pins.contains(pin)) {
                pins.add(pin);
            }
        }
        return Task.forResult(null);
    }
}
