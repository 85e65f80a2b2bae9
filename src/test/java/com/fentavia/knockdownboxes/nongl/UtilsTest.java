/*
 * Tests Utils' image helpers on the 4-by-2 box.png, copied from the assets into the cache
 * directory before each test, and its device helpers for network, packages, clipboard,
 * backgrounds, media scanning and power-of-two rounding. Bitmap results are checked through the
 * shadow's description of the draw, which records target position and size and the source
 * rectangle taken.
 */
package com.fentavia.knockdownboxes.nongl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;

import com.fentavia.knockdownboxes.GameActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/**
 * Robolectric's legacy graphics draw no pixels: a bitmap's description tells where a source was
 * drawn.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private Context context;
    private String boxFile;

    @Before
    public void launch() throws Exception {
        context = Robolectric.buildActivity(GameActivity.class).setup().get();
        File file = new File(context.getCacheDir(), "box.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real file lets the path-based loaders be checked against the same image as the
            // asset-based ones.
            out.write(Utils.loadFileFromAssets(context, "box.png"));
        }
        boxFile = file.getPath();
    }

    private static String drawing(Bitmap bitmap) {
        // The shadow's description is where the draw's target and source rectangle can be read.
        return shadowOf(bitmap).getDescription();
    }

    @Test
    public void imagesAreSizedScaledPaddedAndCropped() {
        Point size = new Point();
        Utils.getImageBounds(boxFile, size);
        assertEquals(new Point(4, 2), size);
        Utils.getImageBoundsFromAssets(context, "box.png", size);
        assertEquals(new Point(4, 2), size);
        // A missing asset sets the size to 0, 0 rather than leaving the earlier 4, 2.
        Utils.getImageBoundsFromAssets(context, "missing.png", size);
        assertEquals(new Point(0, 0), size);

        // Asking for 2 by 1 from a 4-by-2 image gives exactly 2 by 1, half in each direction.
        Bitmap closest = Utils.loadClosestBitmap(boxFile, new Point(2, 1));
        assertEquals(2, closest.getWidth());
        assertEquals(1, closest.getHeight());
        // Scaling does not keep the aspect: 4 by 2 becomes 3 by 3.
        Bitmap scaled = Utils.loadScaledBitmap(boxFile, new Point(3, 3));
        assertEquals(3, scaled.getWidth());
        assertEquals(3, scaled.getHeight());

        // padding keeps the aspect and centres; cropping covers and centres
        Bitmap wide = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        // When the target equals the bitmap's own size, the same object is returned.
        assertSame(wide, Utils.createBitmapBestFitPadding(wide, new Point(400, 200), new ColorDrawable(Color.BLUE)));
        // 400 by 200 into 100 by 100 scales by 100 / 400 = 0.25 to 100 by 50, placed at y (100 -
        // 50) / 2 = 25.
        assertTrue(drawing(Utils.createBitmapBestFitPadding(wide, new Point(100, 100), new ColorDrawable(Color.BLUE)))
                .contains("at (0,25) with height=50 and width=100 taken from Rect(0, 0 - 400, 200)"));
        // Cropping scales by the larger ratio, 100 / 200 = 0.5, so a source 100 / 0.5 = 200 wide
        // is taken, starting at x (400 - 200) / 2 = 100.
        assertTrue(drawing(Utils.createBitmapBestFitCropping(wide, new Point(100, 100)))
                .contains("at (0,0) with height=100 and width=100 taken from Rect(100, 0 - 300, 200)"));
        // 4 by 2 into 8 by 8 doubles to 8 by 4, placed at y (8 - 4) / 2 = 2.
        assertTrue(drawing(Utils.loadBitmapBestFitPadding(boxFile, new Point(8, 8), new ColorDrawable(Color.BLUE)))
                .contains("at (0,2) with height=4 and width=8 taken from Rect(0, 0 - 4, 2)"));
        // 4 by 2 cropped to 2 by 2 uses the height ratio 2 / 2 = 1, so a 2-wide strip is taken
        // from x (4 - 2) / 2 = 1.
        assertTrue(drawing(Utils.loadBitmapBestFitCropping(boxFile, new Point(2, 2)))
                .contains("at (0,0) with height=2 and width=2 taken from Rect(1, 0 - 3, 2)"));

        // a file that cannot be read gives no bitmap, as on a device
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        String missing = new File(context.getCacheDir(), "missing.png").getPath();
        // missing.png was never written, so decoding fails and each loader returns null instead of
        // a bitmap.
        assertNull(Utils.loadScaledBitmap(missing, new Point(3, 3)));
        assertNull(Utils.loadBitmapBestFitPadding(missing, new Point(8, 8), new ColorDrawable(Color.BLUE)));
        assertNull(Utils.loadBitmapBestFitCropping(missing, new Point(2, 2)));
    }

    @Test
    public void deviceHelpers() {
        assertTrue(Utils.isOnline(context));
        // With no active network, isOnline reports false.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(Utils.isOnline(context));

        assertTrue(Utils.isApplicationIstalledByPackageName(context, context.getPackageName()));
        assertFalse(Utils.isApplicationIstalledByPackageName(context, "unknown.package"));
        // A null package name gives false rather than an exception.
        assertFalse(Utils.isApplicationIstalledByPackageName(context, null));

        Utils.copyTextToClipboard(context, "level code");
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("level code", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        View view = new View(context);
        ColorDrawable background = new ColorDrawable(Color.RED);
        Utils.setBackgroundDrawable(view, background);
        // The very drawable passed in becomes the view's background.
        assertSame(background, view.getBackground());

        // the scan's completion, which starts the viewer, is the device's media scanner's to call
        Utils.previewImage(context, boxFile);
        // The cache directory is a directory, not an image, so only boxFile is handed to the
        // scanner.
        Utils.previewImage(context, context.getCacheDir().getPath());
        assertEquals(Collections.singleton(boxFile), ShadowMediaScannerConnection.getSavedPaths());

        // 100 rounds up to 128, while 64, already a power of two, stays 64.
        assertEquals(128, Utils.nextPot(100));
        assertEquals(64, Utils.nextPot(64));
    }
}
