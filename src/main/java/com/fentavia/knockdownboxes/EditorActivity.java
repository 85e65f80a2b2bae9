/*
 * Starts the shared main screen with the native game mode set to the editor, but only on the first
 * creation in the process.
 */
package com.fentavia.knockdownboxes;

import android.os.Bundle;

public class EditorActivity extends MainActivity {
    /**
     * Static, so it survives activity re-creation and later creations keep whatever mode the
     * native side has.
     */
    private static boolean justStarted = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (justStarted) {
            Natives.nativeSetGameMode(Natives.GAME_MODE_EDITOR);
            justStarted = false;
        }
    }
}
