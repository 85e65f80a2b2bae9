/*
 * Calls NONGLNatives' asset, raw-resource, application-file, preference and clock services the way
 * the engine does, after launching GameActivity before each test. Missing files come back as false
 * or null instead of an exception.
 */
package com.fentavia.knockdownboxes.nongl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.fentavia.knockdownboxes.GameActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Textures, files, preferences and time as the engine asks for them, with Common.context set by
 * the launched game.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineServicesTest {
    @Before
    public void launch() {
        Robolectric.buildActivity(GameActivity.class).setup();
    }

    @Test
    public void texturesLoadFromAssetsWithTheirDimensions() {
        // The same file returns 1 with suffix "" and trailing arguments 5, 1, and 0 with suffix
        // "_hd" and 1, 1.
        assertEquals(1, NONGLNatives.javaLoadTextureFromAssets(1, "box.png", "", 5, 1));
        assertEquals(0, NONGLNatives.javaLoadTextureFromAssets(1, "box.png", "_hd", 1, 1));
        // Height goes in the high 16 bits and width in the low 16: the 4-by-2 box.png gives 2 <<
        // 16 | 4 = 131076.
        assertEquals(2 << 16 | 4, NONGLNatives.javaGetTextureDimensionsFromAssets("box.png"));
    }

    @Test
    public void assetAndRawFilesAreReadAndMissingOnesAreNull() {
        // level.txt holds "hello"; the byte and text loaders agree on its content.
        assertArrayEquals("hello".getBytes(), NONGLNatives.javaLoadFileFromAssets("level.txt"));
        assertEquals("hello", NONGLNatives.javaLoadTextFileFromAssets("level.txt"));
        assertTrue(NONGLNatives.javaAssetsFileExists("level.txt"));
        assertFalse(NONGLNatives.javaAssetsFileExists("missing.txt"));
        assertNull(NONGLNatives.javaLoadTextFileFromAssets("missing.txt"));

        // "Sounds/Hit.OGG" is the raw resource sounds_hit
        assertTrue(NONGLNatives.javaRawFileExists("Sounds/Hit.OGG"));
        assertArrayEquals("raw bytes".getBytes(), NONGLNatives.javaLoadFileFromRaw("Sounds/Hit.OGG"));
        // A path with no matching raw resource reports false and loads as null.
        assertFalse(NONGLNatives.javaRawFileExists("Sounds/Miss.ogg"));
        assertNull(NONGLNatives.javaLoadFileFromRaw("Sounds/Miss.ogg"));
    }

    @Test
    public void applicationFilesAreWrittenUnderExternalStorageAndReadBack() {
        // Nothing has been written yet, so the file is absent and its load is null.
        assertFalse(NONGLNatives.javaApplicationFileExists("saves/slot1.txt"));
        assertNull(NONGLNatives.javaLoadApplicationFile("saves/slot1.txt"));

        assertTrue(NONGLNatives.javaCreateApplicationFile("saves/slot1.txt", "level 3"));
        // The file is placed under Android/data/<package>/ on external storage, inside the saves
        // subdirectory the path names.
        assertTrue(new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.fentavia.knockdownboxes/saves/slot1.txt").isFile());
        assertTrue(NONGLNatives.javaApplicationFileExists("saves/slot1.txt"));
        assertArrayEquals("level 3".getBytes(), NONGLNatives.javaLoadApplicationFile("saves/slot1.txt"));
        // The text loader returns the same content as the byte loader.
        assertEquals("level 3", NONGLNatives.javaLoadTextApplicationFile("saves/slot1.txt"));
    }

    @Test
    public void preferencesAreStoredAndUnsetOnesGiveTheDefault() {
        // Keys never set return the default passed in.
        assertTrue(NONGLNatives.javaGetBooleanPreference("sound", true));
        assertEquals(3, NONGLNatives.javaGetIntPreference("level", 3));

        NONGLNatives.javaSetBooleanPreference("sound", false);
        NONGLNatives.javaSetIntPreference("level", 7);
        // Once set, the stored value is returned instead of the default.
        assertFalse(NONGLNatives.javaGetBooleanPreference("sound", true));
        assertEquals(7, NONGLNatives.javaGetIntPreference("level", 3));
    }

    @Test
    public void timeGrows() throws InterruptedException {
        // The clock is read as a float of milliseconds; a 5 ms sleep has to move it forward.
        float start = NONGLNatives.javaGetTimeMillis();
        Thread.sleep(5);
        assertTrue(NONGLNatives.javaGetTimeMillis() > start);
    }
}
