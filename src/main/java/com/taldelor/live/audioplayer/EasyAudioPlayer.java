package com.taldelor.live.audioplayer;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Handler;
import android.os.Looper;

import com.taldelor.live.publisher.OnAudioPlayerInterface;

import java.util.concurrent.Callable;

import livemedia.MediaFiles;

/**
 * Plays one music file through the platform MediaPlayer, and converts audio for merges: a window
 * of a music file decoded to PCM, or a recording's PCM encoded (MediaFiles, the device codecs).
 * Events go to the player callback (the publisher's preview) on the main thread.
 */
public class EasyAudioPlayer {
    /** Playback speeds of the speed levels -2..2. */
    private static final float[] SPEEDS = {0.5f, 0.75f, 1f, 1.5f, 2f};

    private final Handler main = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private OnAudioPlayerInterface callback;
    private int speedLevel;
    private float volume = 1f;
    private int playsLeft;

    public void setPlayerCallback(OnAudioPlayerInterface callback) {
        this.callback = callback;
    }

    /** Opens path to be played playCount times in a row; false when it cannot be opened. */
    public boolean open(String path, int playCount) {
        // Any player already open is released first, and the callback gets onStop for it.
        close();
        MediaPlayer p = new MediaPlayer();
        try {
            p.setDataSource(path);
            // prepare blocks the calling thread until the file is ready. On failure the new player
            // is released and nothing is left open, since the old one is already closed.
            p.prepare();
        } catch (Exception e) {
            p.release();
            return false;
        }
        p.setOnCompletionListener(mp -> {
            // playsLeft counts the runs still to come: playCount 3 plays three times, while 0 or 1
            // plays once. The end callbacks fire only after the last run.
            if (--playsLeft > 0) {
                mp.seekTo(0);
                mp.start();
            } else if (callback != null) {
                callback.onEndofStream();
                callback.onComplete();
            }
        });
        // The volume carries over from one file to the next.
        p.setVolume(volume, volume);
        playsLeft = playCount;
        player = p;
        return true;
    }

    /** Starts or resumes; false when nothing is open. */
    public boolean play() {
        if (player == null) {
            return false;
        }
        player.start();
        applySpeed();
        if (callback != null) {
            callback.onStart();
        }
        return true;
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void seekTo(long ms) {
        if (player != null) {
            // MediaPlayer takes int milliseconds, so ms is narrowed to int.
            player.seekTo((int) ms);
        }
    }

    public void close() {
        if (player != null) {
            player.release();
            player = null;
            if (callback != null) {
                callback.onStop();
            }
        }
    }

    public int getSpeedLevel() {
        return speedLevel;
    }

    public void setSpeedLevel(int speedLevel) {
        this.speedLevel = speedLevel;
        applySpeed();
    }

    private void applySpeed() {
        if (player != null && player.isPlaying()) {
            // The level is clamped to -2..2 and shifted by 2 into SPEEDS: -1 gives 0.75, and 5 is
            // treated as 2. It applies only while playing, but play() applies it after start, so a
            // level set while paused takes effect on the next play.
            player.setPlaybackParams(new PlaybackParams().setSpeed(SPEEDS[Math.max(-2, Math.min(2, speedLevel)) + 2]));
        }
    }

    public int getDuration() {
        // 0 when nothing is open.
        return player == null ? 0 : player.getDuration();
    }

    public int getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    /** Decodes input from start to end (ms) to PCM, for the merge set on the preview's publisher. */
    public void startConversion(String input, int start, int end) {
        convert(() -> MediaFiles.decode(input, start, end));
    }

    /** Encodes a recording's PCM, for the merge set on the preview's publisher. */
    public void startConversion(String pcm) {
        convert(() -> MediaFiles.encode(pcm));
    }

    private void convert(Callable<String> work) {
        // Each conversion gets a new thread, so two conversions can run at once.
        new Thread(() -> {
            String output = null;
            String error = null;
            try {
                // Output stays null when an error is set; if work returns null, both are null.
                output = work.call();
            } catch (Exception e) {
                error = String.valueOf(e);
            }
            final String o = output;
            final String err = error;
            main.post(() -> {
                // The callback is read at delivery, so one changed in the meantime gets the
                // result, or nobody does.
                if (callback != null) {
                    callback.onConversionComplete(o, err);
                }
            });
        }, "EasyAudioConversion").start();
    }
}
