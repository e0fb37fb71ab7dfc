/*
 * Stand-in for the Parse SDK's entry point: com.parse:parse-android is served only in versions
 * whose OfflineStore lacks what ParsePin$3 calls. It sets up the local store of pins; nothing
 * reaches a server.
 */
package com.parse;

import android.content.Context;

public class Parse {

    /**
     * Gives the app a new, empty store of pins. The keys would address the app on the server,
     * which this stand-in does not talk to.
     */
    public static void initialize(Context context, String applicationId, String clientKey) {
        OfflineStore.current = new OfflineStore();
    }
}
