/*
 * Loads a sound effect from the app's assets into one static SoundPool that the first instance
 * creates, along with the AudioManager. Each playback scales its volume by the music stream's
 * current volume over its maximum. stop, pause and resume act on the stream id from this
 * instance's most recent play. A static muted flag silences play calls for every instance except
 * one set looping.
 */
package com.fentavia.knockdownboxes.nongl;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Sound effect loaded from assets and played through a SoundPool shared by all instances.
 **/
public class Sound extends Audio {

    /**
     * At most 8 streams play at once, across all instances.
     */
    private static final int MAX_STREAMS = 8;
    private static boolean muted;
    private static SoundPool soundPool;
    private boolean mutable = true;
    private int soundId;
    private static AudioManager audioManager;
    private int streamId;

    public Sound(final Context context, String path) throws Exception {
        // Only the first construction creates the pool and AudioManager; later instances reuse
        // them.
        if(soundPool ==null) {
            soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        AssetFileDescriptor assetDescriptor = context.getAssets().openFd(path);

        soundId = soundPool.load(assetDescriptor, 1);
        assetDescriptor.close();
    }


    public static void mute(boolean mute){
        muted=mute;
    }

    @Override
    public void play() {
        // Mute is ignored while mutable is false, which setLooping(true) sets.
        if(muted && mutable)
             return;

        // Example: music volume 5 of a maximum 15 gives 0.333 for both channels.
        float masterVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Priority 1, loop 0 plays once, rate 1 is normal speed.
        streamId = soundPool.play(soundId, masterVolume,masterVolume,1,0, 1f);
    }

    /**
     * Play sound with specification
     * @param rate 1.0 is normal, 2.0 is twice as fast
     * @param volumeLeft 0 to 1
     * @param volumeRight 0 to 1
     */
    public  void play(float rate,float volumeLeft,float volumeRight){
        if(muted && mutable)
            return;

        float masterVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        streamId = soundPool.play(soundId, masterVolume * volumeLeft, masterVolume * volumeRight, 1, 0, rate);
    }

    @Override
    public void stop() {
        // Only the latest stream is stopped; earlier overlapping plays of this sound continue.
        soundPool.stop(streamId);
    }

    @Override
    public void pause() {
        soundPool.pause(streamId);
    }

    @Override
    public void resume() {
        soundPool.resume(streamId);
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

   /**
    * Starts playing the sound in an endless loop; while loop is true the sound ignores mute.
    * @param loop
    */
    @Override
    public void setLooping(boolean loop) {
        mutable=!loop;
        float masterVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A loop value of -1 repeats until stop() is called on this stream id.
        streamId = soundPool.play(soundId, masterVolume,masterVolume,1,-1, 1f);
    }
}
