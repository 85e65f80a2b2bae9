/*
 * Creates EditorActivity, recreates it, and checks what reaches the engine and how the ad banner
 * behaves with this activity current.
 */
package com.fentavia.knockdownboxes;

import static org.junit.Assert.assertEquals;

import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The only test that creates EditorActivity: its first creation in the process is this test's.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {
    @Test
    public void firstCreationOnlySetsEditorModeAndAdsStayHidden() {
        ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class).setup();
        // Recreating runs pause and resume again but sets the game mode no second time, so the log
        // holds one nativeSetGameMode and two nativeOnResume.
        controller.recreate();
        assertEquals(Arrays.asList("nativeSetGameMode 0", "nativeOnResume", "nativeOnPause", "nativeOnResume"),
                EngineLog.calls());

        // With EditorActivity current, the engine's request to show the ad leaves the banner GONE.
        Natives.javaShowAd();
        assertEquals(View.GONE, controller.get().findViewById(R.id.adView).getVisibility());
    }
}
