// Stand-in for the TapTap anti-addiction service (not rebuilt here): keeps the callback given to
// init; startup answers it with 500, the code that lets the player play.
package com.tapsdk.antiaddictionui;

import android.app.Activity;
import android.util.Log;

import com.tapsdk.antiaddiction.Config;

import java.util.Map;

public class AntiAddictionUIKit {

    public interface AntiAddictionCallback {
        void onCallback(int code, Map<String, Object> extra);
    }

    private static AntiAddictionCallback callback;

    public static void init(Activity activity, Config config, AntiAddictionCallback callback) {
        AntiAddictionUIKit.callback = callback;
        Log.i("AntiAddictionUIKit", "init " + config.clientId);
    }

    /**
     * This stub always answers 500 at once, unlike the SDK, which first checks the player with its
     * service.
     */
    public static void startup(Activity activity, String userId) {
        Log.i("AntiAddictionUIKit", "startup " + userId);
        callback.onCallback(500, null);
    }

    public static void enterGame() {
        Log.i("AntiAddictionUIKit", "enterGame");
    }
}
