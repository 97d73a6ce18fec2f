// Stand-in for the TapTap forum (a service, not rebuilt here): open logs the orientation.
package com.tapsdk.moment;

import android.app.Activity;
import android.util.Log;

public class TapMoment {
    public static final int ORIENTATION_PORTRAIT = 1;

    private static String clientId;

    public static void init(Activity activity, String clientId) {
        TapMoment.clientId = clientId;
    }

    /**
     * This stub only logs; the SDK opens the forum view.
     */
    public static void open(int orientation) {
        Log.i("TapMoment", "open forum of " + clientId + " in "
                + (orientation == ORIENTATION_PORTRAIT ? "portrait" : "landscape"));
    }
}
