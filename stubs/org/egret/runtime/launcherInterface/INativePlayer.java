// Stand-in for the Egret Native runtime's player interface (a game engine, not rebuilt here):
// only the callback type that the app hands to setExternalInterface.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    interface INativeInterface {
        void callback(String message);
    }
}
