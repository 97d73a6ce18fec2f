// Stand-in for the TapTap SDK's bootstrap (a sign-in service, not rebuilt here): keeps the config
// that sign-in needs.
package com.tapsdk.bootstrap;

import android.app.Activity;
import android.util.Log;

import com.tds.common.entities.TapConfig;

public class TapBootstrap {
    private static TapConfig config;

    /**
     * This stub only keeps the config and logs it; the SDK also sets up its modules.
     */
    public static void init(Activity activity, TapConfig config) {
        TapBootstrap.config = config;
        Log.i("TapBootstrap", "init " + config.clientId + " " + config.serverUrl);
    }

    /** The config given to init, or null before it ran. */
    public static TapConfig getConfig() {
        return config;
    }
}
