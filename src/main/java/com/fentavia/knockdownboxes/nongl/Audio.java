/*
 * Abstract playback controls implemented by Music for a single sound.
 */
package com.fentavia.knockdownboxes.nongl;

public abstract class Audio {
    public abstract void play();
    public abstract void stop();
    public abstract void pause();
    public abstract void resume();
    public abstract void setLooping(boolean looping);
    public abstract boolean isPlaying();
}
