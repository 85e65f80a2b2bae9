/*
 * Feeds renderer callbacks, touch events and keys to a launched GameActivity and checks what
 * reaches the engine's log. Touch positions are divided by the view's width and height with y
 * measured up from the bottom, moves that come too soon after the last one are dropped, and only
 * pointers that changed get a drag after the first. Back and menu go to the engine; other keys are
 * left unhandled.
 */
package com.fentavia.knockdownboxes.nongl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fentavia.knockdownboxes.EngineLog;
import com.fentavia.knockdownboxes.GameActivity;
import com.fentavia.knockdownboxes.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NonglActivityTest {
    private ActivityController<GameActivity> controller;
    private NonglActivity activity;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        ShadowLog.clear();
    }

    @Test
    public void renderLoopReachesEngineAndStopsWhilePaused() {
        // A Controller built on the activity does the renderer's work here, so its callbacks run
        // on the test thread and log in call order.
        NonglActivity.Controller renderer = activity.new Controller();
        renderer.onSurfaceCreated(null, null);
        // The size reaches the engine unchanged as 640 480.
        renderer.onSurfaceChanged(null, 640, 480);
        renderer.onDrawFrame(null);
        controller.pause();
        // After pause this frame is not passed on: the log ends with nativeOnPause and has one
        // nativeOnDrawFrame.
        renderer.onDrawFrame(null);

        assertEquals(Arrays.asList("nativeOnSurfaceCreated", "nativeOnSurfaceChanged 640 480", "nativeOnDrawFrame",
                "nativeOnPause"), EngineLog.calls());
    }

    /** A touch event at uptime 0 with pointers 0, 1, ... at the given x, y pairs. */
    private static MotionEvent touch(int action, float... xy) {
        // Every two floats make one pointer, so four floats give pointers 0 and 1.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event times are both 0, so the 16 ms throttle below is driven by the sleeps
        // rather than by these times.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchesAreNormalisedThrottledAndOnlyMovedPointersDrag() throws InterruptedException {
        View glView = ((ViewGroup) activity.findViewById(R.id.rootLayout)).getChildAt(0);
        // A 200-by-100 layout sets the divisors: (20, 20) becomes 20 / 200 = 0.1 across and 1 - 20
        // / 100 = 0.8 up.
        glView.layout(0, 0, 200, 100);
        // Shifted into the action, this marks pointer index 1 as the one going down or up.
        int secondPointer = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

        glView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 20, 20));
        glView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | secondPointer, 20, 20, 100, 50));
        Thread.sleep(20);
        // The first move after the downs gives a drag for both pointers, though only pointer 0
        // changed, to 40 / 200 = 0.2; the sleep puts it more than 16 ms after the downs.
        glView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 40, 20, 100, 50));
        Thread.sleep(20);
        // Only pointer 1 changed since the last drag, so only it is sent, at 120 / 200 = 0.6.
        glView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 40, 20, 120, 50));
        // within 16 ms of the last move: dropped
        glView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 40, 20, 140, 50));
        // The up reports the position of the dropped move, 140 / 200 = 0.7, not the last one sent.
        glView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | secondPointer, 40, 20, 140, 50));
        // The final up is pointer 0 at its last position, giving 0.2 0.8.
        glView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 40, 20));

        assertEquals(Arrays.asList("nativeOnTouchDown 0 0.1 0.8", "nativeOnTouchDown 1 0.5 0.5",
                "nativeOnTouchDrag 0 0.2 0.8", "nativeOnTouchDrag 1 0.5 0.5",
                "nativeOnTouchDrag 1 0.6 0.5",
                "nativeOnTouchUp 1 0.7 0.5", "nativeOnTouchUp 0 0.2 0.8"), EngineLog.calls());
    }

    @Test
    public void backAndMenuKeysReachEngineAndOtherKeysGoToDefault() {
        // Back, sent as a down and an up through dispatch, gives a single nativeOnBackPressed.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Menu is consumed and reaches the engine; KEYCODE_A is not consumed and adds nothing to
        // the log.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));

        assertEquals(Arrays.asList("nativeOnBackPressed", "nativeOnMenuPressed"), EngineLog.calls());
    }
}
