// Stand-in for the Egret Native runtime (a game engine, not rebuilt here). No JS game runs: this
// is also where the game's page is played. It keeps the interfaces set on it, lets its caller call
// one by name with a message as the page would, and keeps (and logs) every message sent to the page.
package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {
    private static final String TAG = "EgretNativeAndroid";

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
    }

    public final Config config = new Config();
    /** Every message that callExternalInterface sent to the page, oldest first. */
    public final List<String> pageMessages = new ArrayList<>();
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private final FrameLayout root;
    private String url;

    public EgretNativeAndroid(Context context) {
        root = new FrameLayout(context);
    }

    /** Robolectric reports no GL version, and the stand-in draws nothing. */
    public boolean checkGlEsVersion() {
        return true;
    }

    /**
     * This stub loads nothing; the runtime starts the game from url.
     */
    public boolean initialize(String url) {
        this.url = url;
        Log.i(TAG, "initialize " + url);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return root;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    /** The page's side: calls the interface set under name, as the game's JS would. */
    public void callFromPage(String name, String message) {
        INativePlayer.INativeInterface nativeInterface = interfaces.get(name);
        if (nativeInterface == null) {
            throw new IllegalStateException("no external interface " + name);
        }
        nativeInterface.callback(message);
    }

    /**
     * This stub only records the message; the runtime passes it to the game's JS.
     */
    public void callExternalInterface(String name, String message) {
        Log.i(TAG, "to page " + name + ": " + message);
        pageMessages.add(message);
    }

    /**
     * pause, resume and exitGame only log in this stub; the runtime pauses, resumes or stops the
     * game.
     */
    public void pause() {
        Log.i(TAG, "pause " + url);
    }

    public void resume() {
        Log.i(TAG, "resume " + url);
    }

    public void exitGame() {
        Log.i(TAG, "exitGame " + url);
    }
}
