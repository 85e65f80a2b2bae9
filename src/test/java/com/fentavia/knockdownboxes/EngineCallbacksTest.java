/*
 * Drives the Java callbacks the engine uses for on-screen work through static NONGLNatives and
 * Natives methods: fps text, the ad banner, a yes/no dialog, toasts, opening URLs, the options
 * menu and finishing. None of these calls is passed an activity, yet each test asserts on the
 * GameActivity that setup launched. Results that go back to the engine are read from EngineLog
 * after draining the main looper.
 */
package com.fentavia.knockdownboxes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.fentavia.knockdownboxes.nongl.NONGLNatives;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The screen callbacks the engine makes into Java, with GameActivity current.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineCallbacksTest {
    /**
     * Kept so a test can move the activity through its lifecycle, as the browse test does with
     * pause().
     */
    private ActivityController<GameActivity> controller;
    private GameActivity activity;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        // Clearing after setup drops the launch's nativeOnResume, so the yes/no test's log holds
        // only the dialog results.
        ShadowLog.clear();
    }

    @Test
    public void fpsIsShown() {
        // The view shows the float's plain decimal text, 57.5f becoming "57.5".
        NONGLNatives.javaDisplayFps(57.5f);
        assertEquals("57.5", activity.fpsView.getText().toString());
    }

    @Test
    public void adBannerShowsAndHides() {
        View adView = activity.findViewById(R.id.adView);
        // GameActivity's showAd and hideAd toggle the banner between VISIBLE and GONE.
        Natives.javaShowAd();
        assertEquals(View.VISIBLE, adView.getVisibility());
        Natives.javaHideAd();
        assertEquals(View.GONE, adView.getVisibility());
    }

    /**
     * Opens a yes/no dialog and checks its title and message and that it cannot be cancelled, so
     * one of the two buttons must close it; the 7 comes back in each result the engine receives.
     */
    private static AlertDialog yesNoDialog() {
        NONGLNatives.javaYesNoDialog(7, "Quit", "Leave the level?", "Yes", "No");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("Quit", shadowOf(dialog).getTitle());
        assertEquals("Leave the level?", shadowOf(dialog).getMessage());
        return dialog;
    }

    @Test
    public void yesNoDialogReportsEachButton() {
        AlertDialog dialog = yesNoDialog();
        // The positive button carries the first label and reports true.
        assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A second dialog is opened for the negative button, which reports false with the same 7.
        yesNoDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs anything the clicks posted before the log is read; the expected order is positive
        // result first, then negative.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("nativeOnYesNoDialogResult 7 true", "nativeOnYesNoDialogResult 7 false"),
                EngineLog.calls());
    }

    @Test
    public void toastsShowTheirTextForTheirDuration() {
        NONGLNatives.javaLongToast("long");
        // Idling the main looper runs any posted work before ShadowToast is asked what was shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("long"));
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        NONGLNatives.javaShortToast("short");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("short", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void browseUrlFallsBackWhereNothingHandlesIt() {
        // Without package-manager checks, Robolectric records the first URL's intent as started,
        // whether or not anything handles it.
        NONGLNatives.javaBrowseUrl("https://localhost/page", "https://localhost/fallback");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://localhost/page"), started.getData());

        // From here an activity starts only if its intent resolves; only the fallback URL is
        // registered, so the market URL has no handler and the fallback is opened instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent fallback = new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/fallback"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(fallback, browser);
        NONGLNatives.javaBrowseUrl("market://details?id=app", "https://localhost/fallback");
        assertEquals(Uri.parse("https://localhost/fallback"), shadowOf(activity).getNextStartedActivity().getData());

        // The page URL has no registered handler and the fallback is null, so nothing is started
        // and the call does not throw.
        controller.pause();
        NONGLNatives.javaBrowseUrl("https://localhost/page", null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void opensOptionsMenuAndFinishes() {
        // The app's options menu has no items, so opening it shows nothing to assert on.
        NONGLNatives.javaOpenOptionsMenu();
        // Idling runs whatever the menu call posted; the test only needs that to complete without
        // an exception.
        shadowOf(Looper.getMainLooper()).idle();

        // After this call the current activity reports isFinishing at once.
        NONGLNatives.javaFinishActivity();
        assertTrue(activity.isFinishing());
    }
}
