/*
 * Java side of the native game library: loads the shared libraries when the class is first used,
 * exposes a native call to set the game mode, and offers two static methods that forward ad show
 * and hide requests to the current GameActivity on its UI thread.
 */
package com.fentavia.knockdownboxes;

import com.fentavia.knockdownboxes.nongl.Common;

public class Natives {
    // These constants are passed to native code in nativeSetGameMode.
    public static final int GAME_MODE_MAIN_MENU = 2;
    public static final int GAME_MODE_GAME = 1;
    public static final int GAME_MODE_EDITOR = 0;

    public static native void nativeSetGameMode(int mode);

    static {
        // The C++ runtime is loaded first so the natives library can resolve the runtime symbols
        // it links against.
        System.loadLibrary("c++_shared");
        System.loadLibrary("natives");
    }

    public static void javaShowAd() {
        // Does nothing when the current activity is missing or is not a GameActivity.
        if(Common.currentActivity instanceof GameActivity) {
            final GameActivity gameActivity = (GameActivity) Common.currentActivity;
            // runOnUiThread runs at once if already on the UI thread, otherwise posts, so callers
            // on other threads can use this.
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gameActivity.showAd();
                }
            });
        }
    }

    public static void javaHideAd() {
        if(Common.currentActivity instanceof GameActivity) {
            final GameActivity gameActivity = (GameActivity) Common.currentActivity;
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gameActivity.hideAd();
                }
            });
        }
    }

}
