/*
 * Resolves the app's launch intent, checks it names GameActivity, starts the activity with that
 * intent, and checks that the GL view sits first in the root layout and that resume and pause each
 * reach the engine once.
 */
package com.fentavia.knockdownboxes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: the launcher activity as Android would start it, with the engine's log printed.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    @Test
    public void launcherStartsGameAndResumeAndPauseReachEngine() {
        // Echoes every log line, engine calls included, to standard output so a failing run can be
        // followed.
        ShadowLog.stream = System.out;
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        assertEquals(GameActivity.class.getName(), launch.getComponent().getClassName());

        // setup() runs create, start and resume, yet the engine logs only the resume.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, launch).setup();
        ViewGroup rootLayout = controller.get().findViewById(R.id.rootLayout);
        assertTrue(rootLayout.getChildAt(0) instanceof GLSurfaceView);
        assertEquals(Arrays.asList("nativeOnResume"), EngineLog.calls());

        // Pausing adds exactly one nativeOnPause after the earlier resume.
        controller.pause();
        assertEquals(Arrays.asList("nativeOnResume", "nativeOnPause"), EngineLog.calls());
    }
}
