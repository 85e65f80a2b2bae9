/*
 * Plays an asset sound through a static pool of MediaPlayer objects shared by every Music
 * instance. Each instance opens an asset file descriptor when built; play() reuses the player
 * already assigned to that instance, or claims an idle or new one, then reloads and starts it.
 * stop, pause, resume, setLooping and isPlaying find the player by the same assignment and do
 * nothing when there is none. An assignment lasts until another Music claims that player.
 */
package com.fentavia.knockdownboxes.nongl;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;

public class Music extends Audio {

    // A stopped player this close to the end of its sound counts as finished.
    static final int SOUND_END_TOLERANCE_MILLIS = 50;

    static final ExpandingMediaPlayersArray mediaPlayers = new ExpandingMediaPlayersArray();
    AssetFileDescriptor fileDescriptor;

    /**
     * openFd throws if the asset is missing or cannot be opened as a descriptor, for example when
     * it is stored compressed.
     */
    public Music(Context context, String assetPath) throws Exception {
        this.fileDescriptor = context.getAssets().openFd(assetPath);
    }

    @Override
    public void play() {
        FileDescriptor fileDescriptor = this.fileDescriptor.getFileDescriptor();

        // Reuse the MediaPlayer already assigned to this sound, otherwise take an idle one
        // (or a new one if none is idle).
        int mediaPlayerIndex = mediaPlayers.getMediaPlayerIndex(this);
        // -1 means no player is assigned to this instance.
        if (mediaPlayerIndex == -1) {
            mediaPlayerIndex = mediaPlayers.requestIdleMediaPlayer(this);
        }
        MediaPlayer mediaPlayer = mediaPlayers.getMediaPlayer(mediaPlayerIndex);

        try {
            // Returns the player to the idle state, since setDataSource throws
            // IllegalStateException from most other states.
            mediaPlayer.reset();
            // The descriptor covers the whole package file, so the offset and declared length pick
            // out just this asset.
            mediaPlayer.setDataSource(fileDescriptor,
                    this.fileDescriptor.getStartOffset(),
                    this.fileDescriptor.getDeclaredLength()
            );
            // Blocks until the player is ready to start.
            mediaPlayer.prepare();
            mediaPlayers.setFileDescriptor(mediaPlayerIndex, fileDescriptor);
            mediaPlayer.start();
        } catch (IllegalArgumentException e) {
            Log.d("Knock Knock", "Unable to play audio queue do to exception: " + e.getMessage());
        } catch (IllegalStateException e) {
            Log.d("Knock Knock", "Unable to play audio queue do to exception: " + e.getMessage());
        } catch (IOException e) {
            Log.d("Knock Knock", "Unable to play audio queue do to exception: " + e.getMessage());
        }
    }

    @Override
    public void stop() {
        // An unassigned instance yields index -1, which getMediaPlayer maps to null.
        MediaPlayer mediaPlayer = mediaPlayers.getMediaPlayer(mediaPlayers.getMediaPlayerIndex(this));
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    @Override
    public void pause() {
        MediaPlayer mediaPlayer = mediaPlayers.getMediaPlayer(mediaPlayers.getMediaPlayerIndex(this));
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void resume() {
        int mediaPlayerIndex = mediaPlayers.getMediaPlayerIndex(this);
        if (mediaPlayerIndex == -1) {
            return;
        }

        MediaPlayer mediaPlayer = mediaPlayers.getMediaPlayer(mediaPlayerIndex);
        try {
            // start throws IllegalStateException if the player was never prepared; that case is
            // ignored.
            mediaPlayer.start();
        } catch (Exception e) {
            return;
        }

    }

    @Override
    public void setLooping(boolean looping) {
        MediaPlayer mediaPlayer = mediaPlayers.getMediaPlayer(mediaPlayers.getMediaPlayerIndex(this));
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    @Override
    public boolean isPlaying() {
        MediaPlayer mediaPlayer = mediaPlayers.getMediaPlayer(mediaPlayers.getMediaPlayerIndex(this));
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    // Called by garbage collector
    protected void finalize() throws Throwable {
        // The static pool holds strong references to assigned instances, so this runs only after
        // its player has been claimed by another Music.
        fileDescriptor.close();
        super.finalize();
    }

    // Clears the recorded file descriptors of all media players.
    public static void forceReset() {
        // Only the recorded descriptors are cleared; players and their assignments are kept.
        for (int x = 0; x < mediaPlayers.count; x++) {
            mediaPlayers.fileDescriptors[x] = null;
        }
    }

    // Parallel arrays of media players, their current users and file descriptors.
    // The arrays double in size whenever they are full.
    static class ExpandingMediaPlayersArray {

        /**
         * Entries at the same index in the three arrays describe one player; only indices below
         * count are filled.
         */
        public MediaPlayer[] mediaPlayers;
        public Music[] mediaPlayerUsers;
        public FileDescriptor[] fileDescriptors;
        public int count;
        /**
         * Round-robin cursor: each idle search starts just after the last player handed out.
         */
        int lastIdlePlayerIndex;


        ExpandingMediaPlayersArray() {
            mediaPlayers = new MediaPlayer[1];
            mediaPlayerUsers = new Music[1];
            fileDescriptors = new FileDescriptor[1];
            count = 0;
            lastIdlePlayerIndex = 0;
        }

        public void add(MediaPlayer mediaPlayer, Music mediaPlayerUser, FileDescriptor fileDescriptor) {
            // Full arrays double in length before the append, so capacity goes 1, 2, 4, 8 as
            // players are added.
            if (count == mediaPlayers.length) {
                MediaPlayer[] newMediaPlayers = new MediaPlayer[mediaPlayers.length << 1];
                Music[] newMediaPlayerUsers = new Music[mediaPlayers.length << 1];
                FileDescriptor[] newFileDescriptors = new FileDescriptor[mediaPlayers.length << 1];
                for (int x = 0; x < mediaPlayers.length; x++) {
                    newMediaPlayers[x] = mediaPlayers[x];
                    newMediaPlayerUsers[x] = mediaPlayerUsers[x];
                    newFileDescriptors[x] = fileDescriptors[x];
                }
                mediaPlayers = newMediaPlayers;
                mediaPlayerUsers = newMediaPlayerUsers;
                fileDescriptors = newFileDescriptors;
            }
            mediaPlayers[count] = mediaPlayer;
            mediaPlayerUsers[count] = mediaPlayerUser;
            fileDescriptors[count] = fileDescriptor;
            count++;
        }

        public int requestIdleMediaPlayer(Music mediaPlayerUser) {
            for (int x = 0; x < count; x++) {
                // With count 3 and cursor 2 the search checks 0, 1, 2 in that order; with count 0
                // the loop never runs, so the modulo is never by zero.
                lastIdlePlayerIndex = (lastIdlePlayerIndex + 1) % count;

                if (!mediaPlayers[lastIdlePlayerIndex].isPlaying()) {
                    // Only take a stopped player that has not started yet or has reached
                    // the end of its sound.
                    int currentPosition = mediaPlayers[lastIdlePlayerIndex].getCurrentPosition();
                    // With duration 3000 ms, position 2960 leaves 40 ms, within 50, so the player
                    // is reused; position 1500 means paused mid-sound, so it is skipped.
                    if (currentPosition == 0 || mediaPlayers[lastIdlePlayerIndex].getDuration() - currentPosition <= SOUND_END_TOLERANCE_MILLIS) {
                        // The previous user loses this player, so its later stop or pause calls do
                        // nothing until it plays again.
                        mediaPlayerUsers[lastIdlePlayerIndex] = mediaPlayerUser;
                        return lastIdlePlayerIndex;
                    }
                }
            }

            // If we get here we couldn't find an idle media player, make a new one.
            add(new MediaPlayer(), mediaPlayerUser, null);
            // The new player was appended at the last index.
            return count - 1;

        }

        public MediaPlayer getMediaPlayer(int index) {
            // Lets callers pass a lookup result of -1 straight in and get null.
            if (index < 0) {
                return null;
            }

            return mediaPlayers[index];
        }

        public FileDescriptor getFileDescriptor(int index) {
            return fileDescriptors[index];
        }

        public void setFileDescriptor(int mediaPlayerIndex, FileDescriptor fileDescriptor) {
            fileDescriptors[mediaPlayerIndex] = fileDescriptor;
        }

        public int getMediaPlayerIndex(Music mediaPlayerUser) {
            for (int x = 0; x < count; x++) {
                // Compares by identity, so only this exact Music instance matches.
                if (mediaPlayerUsers[x] == mediaPlayerUser) {
                    return x;
                }
            }
            return -1;
        }

    }

}
