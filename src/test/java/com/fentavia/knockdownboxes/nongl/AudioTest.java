/*
 * Exercises Music and Sound through NONGLNatives. Each load returns the next handle from 0 and
 * returns -1 for a missing asset, music plays on MediaPlayers taken from the static
 * Music.mediaPlayers pool, and sounds go to a static SoundPool. Because handles and the pool live
 * in static fields, the counts asserted rely on no other test having loaded audio in the process.
 */
package com.fentavia.knockdownboxes.nongl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;

import com.fentavia.knockdownboxes.GameActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/**
 * Music and sounds loaded from the test assets. These are the only tests that load any, so handles
 * and the player pool start empty.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    @Before
    public void launch() {
        Robolectric.buildActivity(GameActivity.class).setup();
    }

    /**
     * Advances the main looper's clock by millis, which moves the shadow players' playback forward
     * and can bring them to completion.
     */
    private static void playFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void musicPlaysOnPooledPlayersThatPausedOnesKeep() {
        // Every data source decodes as one second of sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Loading the same asset twice still yields two handles, 0 then 1, and a failed load does
        // not use up a handle.
        int first = NONGLNatives.javaLoadMusicFromAssets("hit.ogg");
        int second = NONGLNatives.javaLoadMusicFromAssets("hit.ogg");
        assertEquals(0, first);
        assertEquals(1, second);
        assertEquals(-1, NONGLNatives.javaLoadMusicFromAssets("missing.ogg"));

        NONGLNatives.javaPlayMusic(first);
        // Playing handle 0 puts it on pool slot 0.
        MediaPlayer firstPlayer = Music.mediaPlayers.getMediaPlayer(0);
        assertTrue(firstPlayer.isPlaying());
        playFor(300);
        NONGLNatives.javaPauseMusic(first);
        assertFalse(firstPlayer.isPlaying());

        // the paused player is not handed on: the pool grows
        NONGLNatives.javaPlayMusic(second);
        // Handle 0's player is paused at 300 ms rather than finished, so handle 1 needs a new
        // player and the pool count becomes 2.
        assertEquals(2, Music.mediaPlayers.count);
        MediaPlayer secondPlayer = Music.mediaPlayers.getMediaPlayer(1);
        assertTrue(secondPlayer.isPlaying());

        NONGLNatives.javaResumeMusic(first);
        assertTrue(firstPlayer.isPlaying());
        NONGLNatives.javaMusicSetLooping(first, true);
        assertTrue(firstPlayer.isLooping());
        NONGLNatives.javaStopMusic(first);
        assertFalse(firstPlayer.isPlaying());

        // once the second has played to its end, its player is taken by the next music
        playFor(1000);
        NONGLNatives.javaPlayMusic(NONGLNatives.javaLoadMusicFromAssets("hit.ogg"));
        // The finished player is reused rather than a third one created, so the count stays 2 and
        // secondPlayer plays again.
        assertEquals(2, Music.mediaPlayers.count);
        assertTrue(secondPlayer.isPlaying());
    }

    @Test
    public void soundsPlayThroughSoundPoolScaledByMusicVolumeUnlessMuted() {
        AudioManager audioManager = (AudioManager) Common.context.getSystemService(Context.AUDIO_SERVICE);
        // Sets music volume to half its maximum with integer division, so masterVolume can land
        // below 0.5; a maximum of 15, for example, gives 7 and so 7/15.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
        float masterVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals(-1, NONGLNatives.javaLoadSoundFromAssets("missing.ogg"));
        int hit = NONGLNatives.javaLoadSoundFromAssets("hit.ogg");
        assertEquals(0, hit);
        assertEquals(1, NONGLNatives.javaLoadSoundFromAssets("hit.ogg"));
        // The SoundPool is a private static field of Sound, read by reflection so its shadow's
        // record of plays can be inspected.
        ShadowSoundPool soundPool = shadowOf((SoundPool) ReflectionHelpers.getStaticField(Sound.class, "soundPool"));
        // This is the shadow's own list, so later plays show up in it without fetching it again.
        List<ShadowSoundPool.Playback> plays = ReflectionHelpers.getField(soundPool, "playedSounds");

        // The three numbers are rate, left volume and right volume; each side volume is multiplied
        // by masterVolume, giving masterVolume * 0.5 on the left.
        NONGLNatives.javaPlaySound(hit, 1.5f, 0.5f, 0.25f);
        assertEquals(1, plays.size());
        assertEquals(1.5f, plays.get(0).rate, 0);
        assertEquals(masterVolume * 0.5f, plays.get(0).leftVolume, 1e-6);
        assertEquals(masterVolume * 0.25f, plays.get(0).rightVolume, 1e-6);

        NONGLNatives.javaMuteSounds(true);
        // While muted, a non-looping play is dropped and the list stays at one entry.
        NONGLNatives.javaPlaySound(hit, 1, 1, 1);
        assertEquals(1, plays.size());
        // a looping sound ignores muting
        NONGLNatives.javaSoundSetLooping(hit, true);
        // Setting looping records a playback of its own, at index 1, with loop -1, which SoundPool
        // takes as looping forever.
        assertEquals(-1, plays.get(1).loop);
        NONGLNatives.javaPlaySound(hit, 1, 1, 1);
        // Still muted, the looping sound's play is recorded, bringing the list to three.
        assertEquals(3, plays.size());
        // Unmutes again so the setting does not carry into later tests.
        NONGLNatives.javaMuteSounds(false);
    }
}
