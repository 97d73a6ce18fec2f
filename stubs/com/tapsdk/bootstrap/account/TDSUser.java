// Stand-in for the TapTap SDK's signed-in user (a sign-in service, not rebuilt here). Login
// needs TapBootstrap.init; it makes a user with a fresh object id and keeps it as the current one.
package com.tapsdk.bootstrap.account;

import android.app.Activity;
import android.util.Log;

import com.tapsdk.bootstrap.Callback;
import com.tapsdk.bootstrap.TapBootstrap;
import com.tapsdk.bootstrap.exceptions.TapError;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class TDSUser {
    private static TDSUser currentUser;

    private final String objectId = UUID.randomUUID().toString().replace("-", "");
    private final String clientId;

    private TDSUser(String clientId) {
        this.clientId = clientId;
    }

    public static TDSUser getCurrentUser() {
        return currentUser;
    }

    /**
     * This stub signs in at once with a new random user and ignores the activity and permissions;
     * the SDK goes through TapTap authorization.
     */
    public static void loginWithTapTap(Activity activity, Callback<TDSUser> callback, String... permissions) {
        if (TapBootstrap.getConfig() == null) {
            callback.onFail(new TapError(-1, "TapBootstrap is not initialized"));
            return;
        }
        currentUser = new TDSUser(TapBootstrap.getConfig().clientId);
        Log.i("TDSUser", "login " + currentUser.objectId);
        callback.onSuccess(currentUser);
    }

    public static void logOut() {
        currentUser = null;
    }

    public String getObjectId() {
        return objectId;
    }

    public String toJSONInfo() {
        try {
            return new JSONObject().put("objectId", objectId).put("clientId", clientId).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
